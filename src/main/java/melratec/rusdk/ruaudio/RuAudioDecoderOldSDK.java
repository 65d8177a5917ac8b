/*
 * Performs the same track selection and PCM decoding as RuAudioDecoder, but feeds the extractor
 * from a file instead of a MediaDataSource. The constructor writes the input bytes to a uniquely
 * named private file and hands its descriptor to the extractor; destroy releases the codec and
 * extractor and deletes that file. GetUseOldDecoder reports whether the API level is below N.
 * UseLegacyMode picks array-based buffer access on API 20 and lower.
 */
package melratec.rusdk.ruaudio;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*
 * This class decodes an audio buffer to PCM samples,
 * going through a temporary file in the app's private storage.
 */
public class RuAudioDecoderOldSDK 
{
	private MediaExtractor m_extractor = null;
	private MediaFormat	m_inputFormat = null;
	private Context m_context = null;
	
	private MediaCodec m_decoder = null;
	private MediaCodec.BufferInfo m_info = null;
	private boolean m_bInputEOF;
	private String m_filename = "";

    private int k_TIME_OUT = 1;	// 1 microsecond
    
    private static final String TAG = "RuAudioDecoder";
    /**
     * Shared counter for temp file names, read and bumped only under k_FILE_LOCK so concurrent
     * constructors get distinct names.
     */
    private static int k_FILE_ID = 0;
    private static final Object k_FILE_LOCK = new Object();

    public RuAudioDecoderOldSDK(byte [] inputBuffer, Context c)
    {
		m_extractor = new MediaExtractor();
		m_info = new MediaCodec.BufferInfo();
		m_filename = "";
    	try
    	{
    		m_context = c;
    		
			synchronized (k_FILE_LOCK) 
			{
				// The first decoder writes decodefile_0.mp3, the next decodefile_1.mp3, and so on
				// for the life of the process.
				m_filename = "decodefile_" + k_FILE_ID + ".mp3";
				++k_FILE_ID;
			}
					
		    FileOutputStream outputStream = m_context.openFileOutput(m_filename, Context.MODE_PRIVATE);
		    outputStream.write(inputBuffer);
		    outputStream.close();
		    
		   	FileInputStream inputStream = m_context.openFileInput(m_filename);
		   	m_extractor.setDataSource(inputStream.getFD());
		   	inputStream.close();

			// Select the first audio track we find.
			int numTracks = m_extractor.getTrackCount();
            
			for (int i = 0; i < numTracks; ++i)
			{
				MediaFormat format = m_extractor.getTrackFormat(i);
				
				String mime = format.getString(MediaFormat.KEY_MIME);
				if (mime.startsWith("audio/"))
				{
					m_extractor.selectTrack(i);
					
					m_decoder = MediaCodec.createDecoderByType(mime);
					m_decoder.configure(format, null, null, 0);
					
					m_inputFormat = format;
					break;
				}
			}
			
			if (m_decoder != null)
			{
				m_decoder.start();
				m_bInputEOF = false;
			}
	   	} 
    	catch (Exception e)
    	{
    		DebugOutput("RuAudioDecoder failed: " + e.toString());
    	}
    }
    
    private void DebugOutput(String message)
    {
    	
		Log.i(TAG, message);
    	
    }
    
    public static boolean GetUseOldDecoder()
    {
    	// True below API 24 (N).
    	boolean bRes = (Build.VERSION.SDK_INT < Build.VERSION_CODES.N);
    	return bRes;
    }
    
    public static boolean UseLegacyMode()
    {
    	// True up to API 20 (KITKAT_WATCH), where MediaCodec has no per-index getInputBuffer or
    	// getOutputBuffer, so the buffer arrays are indexed instead.
    	boolean bRes = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH);
    	return bRes;
    }
    
    public void destroy()
    {
    	try
    	{
	    	if (m_decoder != null)
	    	{
	    		m_decoder.stop();
	    		m_decoder.release();
	    		m_decoder = null;
	    	}
	    	if (m_extractor != null)
	    	{
	    		m_extractor.release();
	    		m_extractor = null;
	    	}
	    	
	    	// The temp file is deleted even if no decoder was created. A second call finds both
	    	// fields null and only retries the delete; any exception is just logged.
	    	m_context.deleteFile(m_filename);
	    	
    	} 
    	catch (Exception e)
    	{
    		DebugOutput("RuAudioDecoder failed: " + e.toString());
    	}
    }
    
    /**
     * Same poll loop as in RuAudioDecoder: one input sample or end-of-stream flag per pass,
     * returning the first non-empty output chunk, or null once destroy has cleared the decoder.
     */
    private short[] readShortData()
    {
    	short[] data = null;
    	while (m_decoder != null)
    	{
	        if (!m_bInputEOF)
	        {
	            int inputBufIndex = m_decoder.dequeueInputBuffer(k_TIME_OUT);
	            if (inputBufIndex >= 0)
	            {
	            	ByteBuffer dstBuf = null;
	            	if (UseLegacyMode())
	            	{
	            		// Legacy path: the whole input buffer array is fetched each time and
	            		// indexed by the dequeued slot.
	            		dstBuf = m_decoder.getInputBuffers()[inputBufIndex];
	            	}
	            	else
	            	{
	            		dstBuf = m_decoder.getInputBuffer(inputBufIndex);
	            	}
	                
	                int sampleSize = m_extractor.readSampleData(dstBuf, 0 /* offset */);
	                if (sampleSize < 0)
	                {
	                    m_decoder.queueInputBuffer(inputBufIndex, 0 /* offset */, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
	                    m_bInputEOF = true;
	                }
	                else
	                {
	                    m_decoder.queueInputBuffer(inputBufIndex, 0 /* offset */, sampleSize, m_extractor.getSampleTime(), 0 /* flags */);
	                    m_extractor.advance();
	                }
	            }
	        }
	
	        m_info.set(0, 0, 0, 0);
	        int res = m_decoder.dequeueOutputBuffer(m_info, k_TIME_OUT);
	        if (res >= 0)
	        {
	            int outputBufIndex = res;
	            
	            ByteBuffer buf = null;
	            if (UseLegacyMode())
	            {
	            	buf = m_decoder.getOutputBuffers()[outputBufIndex];
	            }
	            else
	            {
	            	buf = m_decoder.getOutputBuffer(outputBufIndex);
	            }
	            
	            if (m_info.size > 0)
	            {
	                // Byte count halved for 16-bit samples: 4096 bytes gives 2048 shorts.
	                data = new short[m_info.size / 2];
	                buf.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(data);
	            }
	            m_decoder.releaseOutputBuffer(outputBufIndex, false /* render */);
	            if ((m_info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
	            {
	                // At end of stream destroy also deletes the temp file, and the cleared decoder
	                // ends the loop.
	                destroy();	            
	            }
	            if (data != null)
	            {
	            	return data;
	            }
	        }
	    }
    	return null;
    }
    
    public int getSampleRate()
    {
    	return m_inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    }
    
    public int getNumChannels()
    {
    	return m_inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    }


}
