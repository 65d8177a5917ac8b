package melratec.rusdk.rucore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads pictures in the background and hands them on scaled to a fixed size, as raw pixels.
 */
public class RuImageDownloader
{
	private static final String TAG = "RuImageDownloader";

	public interface RuImageDownloaderListener
	{
		/**
		 * The picture scaled to width x height, as ARGB_8888 pixel bytes in row order.
		 */
		public void onDownloadImageSuccess(String pictureUrl, int pictureWidth, int pictureHeight, byte[] pictureData);

		public void onDownloadImageFailure(String pictureUrl, String errorMessage);
	}

	/**
	 * Starts a task whose downloads run one at a time on its own thread.
	 */
	public static RuDownloadImagesTask startTask(RuImageDownloaderListener listener, int width, int height)
	{
		return new RuDownloadImagesTask(listener, width, height);
	}

	public static class RuDownloadImagesTask
	{
		private final RuImageDownloaderListener m_listener;
		private final int m_width;
		private final int m_height;
		/**
		 * There is one thread, so urls download in the order they were added, and the listener is
		 * called from that thread, not the main one.
		 */
		private final ExecutorService m_executor = Executors.newSingleThreadExecutor();

		RuDownloadImagesTask(RuImageDownloaderListener listener, int width, int height)
		{
			m_listener = listener;
			m_width = width;
			m_height = height;
		}

		/**
		 * Queues the urls; each one ends in exactly one success or failure call, from the task's
		 * thread.
		 */
		public void addImages(String[] urls)
		{
			for (final String url : urls)
			{
				m_executor.execute(new Runnable()
				{
					@Override
					public void run()
					{
						download(url);
					}
				});
			}
		}

		private void download(String url)
		{
			byte[] pixels = null;
			String error = null;
			try
			{
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				try
				{
					// Any status other than 200 counts as a failure.
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					{
						error = "HTTP " + connection.getResponseCode();
					}
					else
					{
						InputStream in = connection.getInputStream();
						Bitmap picture = BitmapFactory.decodeStream(in);
						in.close();
						if (picture == null)
						{
							error = "Not a picture";
						}
						else
						{
							// A width or height of zero or less makes this throw, which ends as a
							// failure.
							Bitmap scaled = Bitmap.createScaledBitmap(picture, m_width, m_height, true);
							// Each ARGB_8888 pixel takes four bytes, so 64 x 64 gives 16384 bytes.
							ByteBuffer buffer = ByteBuffer.allocate(m_width * m_height * 4);
							// copyPixelsToBuffer writes in the bitmap's own config, which decoding
							// may have chosen differently, so the bitmap is converted first.
							scaled.copy(Bitmap.Config.ARGB_8888, false).copyPixelsToBuffer(buffer);
							pixels = buffer.array();
						}
					}
				}
				finally
				{
					connection.disconnect();
				}
			}
			catch (Exception e)
			{
				// Bad urls, I/O errors and decode errors all end as a failure carrying the
				// exception text.
				error = e.toString();
			}

			// The listener is called outside the try, so an exception it throws is not reported as
			// a download failure.
			if (pixels != null)
			{
				m_listener.onDownloadImageSuccess(url, m_width, m_height, pixels);
			}
			else
			{
				Log.d(TAG, "Download failed for " + url + ": " + error);
				m_listener.onDownloadImageFailure(url, error);
			}
		}
	}
}
