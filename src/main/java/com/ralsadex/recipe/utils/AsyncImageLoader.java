/*
 * Downloads a remote file into the splash directory on a three-thread pool, skipping the download
 * when a file with that name already exists there. It also runs caller-supplied Runnables on the
 * same pool. The pool is held in a static field that each constructor replaces, so loadBitmap,
 * execute and shutDown act on the pool of the most recently constructed instance.
 */
package com.ralsadex.recipe.utils;

import android.content.Context;

import com.ralsadex.base.utils.FileUtils;
import com.ralsadex.framework.network.HostNameResolver;
import com.ralsadex.recipe.app.ACContext;
import com.ralsadex.recipe.app.DirType;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader
{
	private static int BUFFER_SIZE = 1024 * 4;

	private static ExecutorService executorService;

	private Context mContext;

	public AsyncImageLoader(Context context)
	{
		mContext = context;
		executorService = Executors.newFixedThreadPool(3);
	}

	public void loadBitmap(final String url)
	{
		executorService.execute(new Runnable()
		{
			@Override
			public void run()
			{
				String filename = FileUtils.getFileName(url);
				String filepath = ACContext.getDirectoryPath(DirType.splash) + File.separator
						+ filename;
				File file = new File(filepath);

				// The local name comes from FileUtils.getFileName(url), so two urls that map to
				// the same name share one file, and once it exists neither is fetched again.
				if (!file.exists())
				{
					URL downUrl;
					try
					{
						downUrl = new URL(HostNameResolver.resovleURL(url));
						HttpURLConnection http = (HttpURLConnection) downUrl.openConnection();
						http.setConnectTimeout(30 * 1000);
						http.setRequestMethod("GET");
						http.setReadTimeout(15 * 1000);
						http.setRequestProperty("Charset", "UTF-8");

						long startPos = 0;

						// The range starts at byte 0, so the whole body is requested and written
						// from the start of the file.
						http.setRequestProperty("RANGE", "bytes=" + startPos + "-");

						InputStream inStream = http.getInputStream();
						byte[] buffer = new byte[BUFFER_SIZE];
						int offset = 0;

						RandomAccessFile threadfile = new RandomAccessFile(filepath, "rwd");
						threadfile.seek(startPos);

						while ((offset = (inStream.read(buffer, 0, BUFFER_SIZE))) != -1)
						{
							threadfile.write(buffer, 0, offset);
						}

						threadfile.close();
						inStream.close();
					} catch (Exception e)
					{
						// Removing the partial file on any failure makes a later call see it as
						// missing and download it again.
						file.delete();
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void execute(Runnable runnable)
	{
		executorService.execute(runnable);
	}

	public void shutDown()
	{
		executorService.shutdown();
	}
}
