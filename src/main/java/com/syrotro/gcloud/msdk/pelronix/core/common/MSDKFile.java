/*
 * Static helpers that move whole files between disk or app assets and memory, as Base64 text, raw
 * text or bytes. Each method catches its own exceptions and logs them through MSDKLog rather than
 * throwing. The string readers then fall back to an empty string, the writer to false, and the
 * byte reader to null or whatever buffer it had already allocated. The one-argument readFile and
 * two-argument writeFile both default to Base64, so bytes written from Base64 text by one come
 * back as Base64 from the other.
 */
package com.syrotro.gcloud.msdk.pelronix.core.common;

import android.content.Context;
import android.util.Base64;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MSDKFile
{
	/**
	 * 读取文件，返回 Base64 String。
	 *
	 * @param file
	 *            指定的文件的路径
	 * @return 文件的内容，若读取失败，则为空
	 */
	public static String readFile(String file)
	{
		// Defaults to Base64 output, matching the default of the two-argument writeFile.
		return readFile(file, true);
	}

	/**
	 * 读取文件，根据 encode 返回 Base64 String 或原始内容。
	 *
	 * @param file
	 *            指定的文件的路径
	 * @param encode
	 *            确定是否为base64格式
	 * @return 文件的内容，若读取失败，则为空
	 */
	public static String readFile(String file, boolean encode)
	{
		// Stays empty if opening or reading throws, because the assignment after the loop is then
		// skipped.
		String fileContent = "";

		ByteArrayOutputStream bufferBuilder = null;
		FileInputStream fileInputStream = null;
		try
		{
			File fileEntity = new File(file);
			fileInputStream = new FileInputStream(fileEntity);

			bufferBuilder = new ByteArrayOutputStream();
			// Reads in 4096-byte chunks; a 10000-byte file is appended to bufferBuilder in reads
			// of 4096, 4096 and 1808 bytes.
			byte[] buffer = new byte[4096];
			int count = 0;

			while ((count = fileInputStream.read(buffer)) > 0)
			{
				bufferBuilder.write(buffer, 0, count);
			}
			// Base64.DEFAULT inserts line breaks into the encoded text; the raw branch turns the
			// bytes into a string with the platform default charset.
			fileContent = encode ? Base64.encodeToString(bufferBuilder.toByteArray(), Base64.DEFAULT) : bufferBuilder.toString();
		}
		catch (Exception e)
		{
			MSDKLog.e("", "read file with error: " + e.getMessage());
		}
		finally
		{
			// Each stream is closed in its own try, so a close failure on one still lets the other
			// be closed.
			if (fileInputStream != null)
			{
				try
				{
					fileInputStream.close();
				}
				catch (IOException e)
				{
					MSDKLog.e("", "read file with close error: " + e.getMessage());
				}
			}
			if (bufferBuilder != null)
			{
				try
				{
					bufferBuilder.close();
				}
				catch (IOException e)
				{
					MSDKLog.e("", "read file with close error: " + e.getMessage());
				}
			}
		}

		return fileContent;
	}

	/**
	 * Reads a bundled asset into a String using the platform default charset; a null context or a
	 * null or empty name returns an empty string without touching the asset manager.
	 */
	public static String readAsset(Context context, String fileName)
	{
		String fileContent = "";
		if (context == null)
		{
			return fileContent;
		}

		if (fileName == null || fileName.isEmpty())
		{
			return "";
		}

		InputStream is = null;
		byte[] fileByteBuffer = null;
		try
		{
			is = context.getAssets().open(fileName);
			// The buffer is sized by available() and filled by a single read call.
			fileByteBuffer = new byte[is.available()];
			if (-1 == is.read(fileByteBuffer))
			{
				MSDKLog.e("", "read file error");
			}
		}
		catch (Exception e)
		{
			MSDKLog.e("", "read file with error: " + e.getMessage());
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					MSDKLog.e("", "read file with close error: " + e.getMessage());
				}
			}
		}

		// If open failed, fileByteBuffer is still null and the empty string is returned; if only
		// the read failed, the allocated buffer is still turned into a string.
		if (fileByteBuffer != null)
		{
			fileContent = new String(fileByteBuffer);
		}

		return fileContent;
	}

	/**
	 * 写入文件 (Base64 String)
	 *
	 * @param filePath
	 *            写入的文件路径
	 * @param text
	 *            写入文件的内容，格式为Base64
	 * @return true 写入成功 false 写入失败
	 */
	public static boolean writeFile(String filePath, String text)
	{
		return writeFile(filePath, text, true);
	}

	/**
	 * 写入文件
	 *
	 * @param filePath
	 *            写入的文件路径
	 * @param text
	 *            写入文件的内容
	 * @param base64
	 *            内容是否为Base64格式
	 * @return true 写入成功 false 写入失败
	 */
	public static boolean writeFile(String filePath, String text, boolean base64)
	{
		// Only the catch below clears this; a failure in flush or close is logged but leaves the
		// result true.
		boolean bRes = true;
		FileOutputStream fos = null;
		File file = new File(filePath);
		try
		{
			// FileOutputStream truncates an existing file, so its contents are replaced rather
			// than appended to.
			fos = new FileOutputStream(file);
			if (base64)
			{
				// Text that is not valid Base64 makes decode throw IllegalArgumentException, and
				// null text throws too; the catch turns either into false.
				fos.write(Base64.decode(text, Base64.DEFAULT));
			}
			else
			{
				// String.getBytes() encodes with the platform default charset.
				fos.write(text.getBytes());
			}
		}
		catch (Exception e)
		{
			MSDKLog.e("", "write file with error: " + e.getMessage());
			bRes = false;
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.flush();
					fos.close();
				}
				catch (IOException e)
				{
					MSDKLog.e("", "write file finally error : " + e.getMessage());
				}
			}
		}
		return bRes;
	}

	/**
	 * 读取文件，返回byte[]类型。
	 *
	 * @param file
	 *            指定的文件的路径
	 * @return 文件的内容，若读取失败，则为空
	 */
	public static byte[] readFileWithReturnByte(String file)
	{
		byte[] buffer = null;
		FileInputStream fIn = null;

		// Unlike readFile, this reader checks its input first and returns null for an empty path
		// or one that is not an existing regular file.
		if (file == null || file.isEmpty())
		{
			MSDKLog.e("", "readFileWithReturnByte error: file path is empty, return null");
			return null;
		}

        File fileObj = new File(file);
        if (!fileObj.exists() || !fileObj.isFile())
        {
            MSDKLog.e("", "readFileWithReturnByte error: file is not exist, return null");
            return null;
        }

		try
		{
			fIn = new FileInputStream(fileObj);
			// As in readAsset, one read fills a buffer sized by available(); if the read throws,
			// the allocated buffer is still returned.
			buffer = new byte[fIn.available()];

			if (-1 == fIn.read(buffer))
			{
				MSDKLog.e("", "read from file error");
			}
		}
		catch (Exception e)
		{
			MSDKLog.e("", "readFileWithReturnByte error: " + e.getMessage());
		}
		finally
		{
			try
			{
				if (fIn != null)
				{
					fIn.close();
				}
			}
			catch (Exception e)
			{
				MSDKLog.e("", "readFileWithReturnByte error: " + e.getMessage());
			}

		}
		return buffer;
	}

}
