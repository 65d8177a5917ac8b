/*
 * Decodes compressed audio held in a byte array into 16-bit PCM samples. The class is its own
 * MediaDataSource, so the MediaExtractor reads straight from the array through readAt and getSize.
 * The constructor picks the first audio track and starts a matching MediaCodec decoder.
 * readShortData then feeds extractor samples in, pulls decoded chunks out, and calls destroy at
 * end of stream. getSampleRate and getNumChannels read the chosen track's format, so they need an
 * audio track to have been found.
 */
package melratec.rusdk.ruaudio;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaDataSource;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RuAudioDecoder extends MediaDataSource 
{
	private MediaExtractor m_extractor = null;
	private MediaFormat	m_inputFormat = null;	
	private MediaCodec m_decoder = null;
	private MediaCodec.BufferInfo m_info = null;
	private boolean m_bInputEOF;
	private byte[] m_inputBuffer = null;

    /**
     * Timeout passed to each dequeue call, so the decode loop polls instead of blocking.
     */
    private int k_TIME_OUT = 1;	// 1 microsecond
    
    private static final String TAG = "RuAudioDecoder";
    
    
    public RuAudioDecoder(byte [] inputBuffer, Context c)
    {
		m_extractor = new MediaExtractor();
		m_info = new MediaCodec.BufferInfo();
    	try
    	{
    		m_inputBuffer = inputBuffer;
    		
			// Passing this makes the extractor call readAt and getSize on m_inputBuffer, which is
			// why the buffer is assigned first.
			m_extractor.setDataSource(this);
		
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
			
			// If there is no audio track or setup threw, m_decoder stays null and readShortData
			// returns null at once.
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
    
    public void destroy()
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
    }
    
    /**
     * Loops until one non-empty PCM chunk comes out. Each pass queues at most one input sample, or
     * the end-of-stream flag once the extractor is drained, and tries to take one output buffer.
     * Returns null once destroy has cleared the decoder.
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
	                ByteBuffer dstBuf = m_decoder.getInputBuffer(inputBufIndex);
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
	            
	            ByteBuffer buf = m_decoder.getOutputBuffer(outputBufIndex);
	            if (m_info.size > 0)
	            {
	                // m_info.size is in bytes, at two bytes per sample: 4096 bytes gives 2048
	                // shorts.
	                data = new short[m_info.size / 2];
	                buf.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(data);
	            }
	            m_decoder.releaseOutputBuffer(outputBufIndex, false /* render */);
	            if ((m_info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
	            {
	                // destroy sets m_decoder to null, so the loop ends after this pass, returning
	                // this chunk or null if it was empty.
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

	@Override
	public synchronized int readAt(long position, byte[] buffer, int offset, int size) 
	{
		// A read position at or past the end of the array reports end of data.
		if (position >= m_inputBuffer.length)
		{
            return -1; // -1 indicates EOF
        }
        if (position + size > m_inputBuffer.length) 
        {
            // Clamps the read to the bytes left: with length 100, position 90 and size 20, size
            // becomes 10.
            size -= (position + size) - m_inputBuffer.length;
        }
        System.arraycopy(m_inputBuffer, (int) position, buffer, offset, size);
        return size;
	}

	@Override
	public synchronized long getSize() 
	{
		return m_inputBuffer.length;
	}

	@Override
	public synchronized void close() 
	{
	}
}
