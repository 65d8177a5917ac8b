package com.savegame;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Restores saves kept in the portable save folder (the "saves" folder in the app's external files)
 * into the app's private files, so a reinstalled game finds them.
 */
public class SavesRestoringPortable
{
	private static final String TAG = "SavesRestoringPortable";

	/**
	 * Copies what the portable folder holds, folders included; files already in the private folder
	 * are left alone. Without a portable folder nothing happens.
	 */
	public static void RestoreSaves(Context context)
	{
		File external = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is not available.
		if (external == null)
			return;
		File saves = new File(external, "saves");
		if (saves.isDirectory())
			restore(saves, context.getFilesDir());
	}

	private static void restore(File from, File to)
	{
		File[] files = from.listFiles();
		// listFiles gives null when the folder cannot be read.
		if (files == null)
			return;
		// The folder is made before copying, so each target file has a parent to be written into.
		to.mkdirs();
		for (File f : files)
		{
			File target = new File(to, f.getName());
			if (f.isDirectory())
			{
				restore(f, target);
			}
			else if (!target.exists())
			{
				try
				{
					copy(f, target);
					Log.d(TAG, "Restored " + target);
				}
				catch (IOException e)
				{
					Log.d(TAG, "Could not restore " + f + ": " + e);
					// A partial copy is removed; otherwise the exists check would skip the file on
					// every later run.
					target.delete();
				}
			}
		}
	}

	private static void copy(File from, File to) throws IOException
	{
		InputStream in = new FileInputStream(from);
		try
		{
			OutputStream out = new FileOutputStream(to);
			try
			{
				byte[] buffer = new byte[8192];
				int n;
				// read returns -1 at end of file.
				while ((n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}
	}
}
