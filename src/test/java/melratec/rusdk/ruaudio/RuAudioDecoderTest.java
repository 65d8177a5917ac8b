/*
 * Tests RuAudioDecoder, which reads its input from memory, and RuAudioDecoderOldSDK, which goes
 * through a temporary file. Both run against Robolectric's shadow extractor and a pass-through
 * codec. The decoding tests check the reported rate and channels, the samples read through
 * readShortData, and cleanup at end of stream. The other tests cover readAt bounds and input that
 * has no audio track.
 */
package melratec.rusdk.ruaudio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.media.MediaFormat;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RuAudioDecoderTest
{
	/**
	 * Read as little-endian 16-bit samples, these eight bytes are 1, 2, 3 and -1, which is
	 * EXPECTED, because the shadow codec copies them unchanged.
	 */
	private static final byte[] PCM = { 1, 0, 2, 0, 3, 0, -1, -1 };
	private final Context m_context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp()
	{
		// A decoder that hands each input sample on unchanged, as PCM.
		ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
		// Every file the old decoder opens is its one temp file.
		DataSource.setFileDescriptorTransform((fd, offset) -> "tempfile");
	}

	private static void addTrack(String dataSource, String mime)
	{
		MediaFormat format = MediaFormat.createAudioFormat(mime, 22050, 2);
		// Tracks are keyed by data source name: "MediaDataSource" serves the in-memory decoder and
		// "tempfile" serves the old one.
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(dataSource), format, PCM);
	}

	/** The engine reads the PCM through JNI by calling the private readShortData until null. */
	private static List<Short> readAll(Object decoder) throws Exception
	{
		Method read = decoder.getClass().getDeclaredMethod("readShortData");
		read.setAccessible(true);
		List<Short> pcm = new ArrayList<>();
		short[] chunk;
		// Chunks are collected in order until readShortData returns null.
		while ((chunk = (short[]) read.invoke(decoder)) != null)
			for (short s : chunk)
				pcm.add(s);
		return pcm;
	}

	private static final List<Short> EXPECTED = List.of((short) 1, (short) 2, (short) 3, (short) -1);

	@Test
	public void decodesFromMemory() throws Exception
	{
		addTrack("MediaDataSource", "audio/mp4a-latm");
		RuAudioDecoder decoder = new RuAudioDecoder(new byte[16], m_context);
		// Rate and channels come from the format that addTrack registered.
		assertEquals(22050, decoder.getSampleRate());
		assertEquals(2, decoder.getNumChannels());
		assertEquals(EXPECTED, readAll(decoder));
		// End of stream released the decoder, so a further read and destroy do nothing.
		assertEquals(List.of(), readAll(decoder));
		decoder.destroy();
	}

	@Test
	public void readAtClampsToTheBuffer()
	{
		RuAudioDecoder decoder = new RuAudioDecoder(new byte[] { 9, 8, 7 }, m_context);
		byte[] out = new byte[4];
		// Asking for 4 bytes from position 1 of a 3-byte buffer yields only 8 and 7, so 2 is
		// returned and the rest of out stays zero.
		assertEquals(2, decoder.readAt(1, out, 0, 4));
		assertArrayEquals(new byte[] { 8, 7, 0, 0 }, out);
		// Position 3 equals the size, so no bytes are left and -1 is returned.
		assertEquals(-1, decoder.readAt(3, out, 0, 1));
		assertEquals(3, decoder.getSize());
	}

	@Test
	public void inputWithoutAudioGivesNoData() throws Exception
	{
		addTrack("MediaDataSource", "video/avc");
		// A video-only track leaves the decoder nothing to read, so the first read returns null.
		assertEquals(List.of(), readAll(new RuAudioDecoder(new byte[16], m_context)));
		addTrack("tempfile", "video/avc");
		RuAudioDecoderOldSDK old = new RuAudioDecoderOldSDK(new byte[16], m_context);
		assertEquals(List.of(), readAll(old));
		old.destroy();
		// After destroy, the old decoder's temp file is gone and the files folder is empty.
		assertEquals(0, m_context.getFilesDir().list().length);
	}

	@Test
	public void decodesThroughATempFile() throws Exception
	{
		assertFalse(RuAudioDecoderOldSDK.GetUseOldDecoder());
		assertFalse(RuAudioDecoderOldSDK.UseLegacyMode());
		addTrack("tempfile", "audio/mp4a-latm");
		byte[] input = { 5, 6, 7 };
		RuAudioDecoderOldSDK decoder = new RuAudioDecoderOldSDK(input, m_context);
		File[] temp = m_context.getFilesDir().listFiles();
		// The old decoder writes its input to exactly one temp file in the app's files folder.
		assertEquals(1, temp.length);
		assertEquals(22050, decoder.getSampleRate());
		assertEquals(2, decoder.getNumChannels());
		assertEquals(EXPECTED, readAll(decoder));
		// End of stream deleted the temp file.
		assertFalse(temp[0].exists());
	}
}
