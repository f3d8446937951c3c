/*
 * Loads game assets from the application's asset folder and parses them into arrays, strings or
 * text. The readers open each asset through openStream and read a big-endian DataInputStream
 * layout in which every count comes before the items it counts. Any failure, such as a missing
 * asset, a short file or a negative count, is printed and answered with null (readInt gives -1),
 * so callers must check the result.
 */
package app.effects;

import android.game.activity.GameActivity;
import android.game.view.ImageData;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;

public final class ResourceLoader
{

	/**
	读取图片数据
	*/
	public static ImageData loadImage(String filename)
	{
		
		try
		{
			// Only IOException is turned into null; any other exception from ImageData.load
			// reaches the caller.
			return ImageData.load(filename);
		}
		catch (IOException e)
		{
			System.out.println("LoadingImage err:" + filename);
			return null;
		}
	}
	
	
	public static InputStream openStream(String filename) throws IOException
	{
		// Asset paths are relative, so the first character (the "/" in "/map.bin") is dropped; an
		// empty name throws StringIndexOutOfBoundsException, which the readers' catch-all turns
		// into their failure result.
		return new DataInputStream(GameActivity.instance.getAssets().open(filename.substring(1)));
	}

	public static int readInt(String filename)
	{
		int val;
		try (DataInputStream dis = new DataInputStream(openStream(filename)))
		{
			// Only the first four bytes are read, as one big-endian int; -1 is the result for any
			// failure.
			val = dis.readInt();
		}
		catch (Exception e)
		{
			System.out.println("ActorScript: err=" + filename);
			val = -1;
		}
		return val;
	}

	public static short[] readShortArray(String filename)
	{
		try (DataInputStream dis = new DataInputStream(openStream(filename)))
		{
			short[] data;

			// Layout: an int count, then that many 2-byte shorts; a count of 3 takes 4 + 3 × 2 =
			// 10 bytes.
			data = new short[dis.readInt()];
			for (int i = 0; i < data.length; i++)
				data[i] = dis.readShort();
			return data;
		}
		catch (Exception e)
		{
			System.out.println("ActorScript: err=" + filename);
		}
		return null;
	}
	public static int[][] readIntMatrix(String filename)
	{
		try (DataInputStream dis = new DataInputStream(openStream(filename)))
		{
			int[][] data;
			int[] dimensions = new int[2];

			dimensions[0] = dis.readInt();
			dimensions[1] = dis.readInt();
			// Array.newInstance with int.TYPE and both dimensions builds a rectangular
			// int[rows][cols]; values follow row by row, so dimensions 2 and 3 mean 8 header bytes
			// and then 6 ints.
			data = (int[][]) Array.newInstance(Integer.TYPE, dimensions);

			for (int i = 0; i < dimensions[0]; i++)
				for (int j = 0; j < dimensions[1]; j++)
					data[i][j] = dis.readInt();

			return data;
		}
		catch (Exception e)
		{
			System.out.println("Script: err");
		}
		return null;
	}

	public static int[] readIntArray(String filename)
	{
		try (DataInputStream dis = new DataInputStream(openStream(filename)))
		{
			int[] data;

			data = new int[dis.readInt()];
			for (int i = 0; i < data.length; i++)
				data[i] = dis.readInt();

			System.out.println("Load Date " + filename + ": OK");
			return data;
		}
		catch (Exception e)
		{
			System.out.println("Load Date " + filename + ": err");
		}
		return null;
	}

	public static int[][] readJaggedIntArray(String filename)
	{
		try (DataInputStream dis = new DataInputStream(openStream(filename)))
		{
			int[][] data;

			data = new int[dis.readInt()][];

			for (int i = 0; i < data.length; i++)
			{
				// Each row carries its own int length before its values, so rows may differ in
				// size and a length of 0 gives an empty row.
				data[i] = new int[dis.readInt()];
				for (int j = 0; j < data[i].length; j++)
					data[i][j] = dis.readInt();
			}
			System.out.println("Load Data(" + filename + "):OK");

			return data;
		}
		catch (Exception e)
		{
			System.out.println("Load Data(" + filename + "):err");
		}

		return null;
	}

	public static short[] readShortTable(String filename)
	{

		try (DataInputStream dis = new DataInputStream(openStream(filename)))
		{
			short[] data;

			// Same layout as readShortArray; this one also prints the stack trace on failure.
			data = new short[dis.readInt()];
			for (int i = 0; i < data.length; i++)
				data[i] = dis.readShort();
			System.out.println("load Data(" + filename + "):OK");

			return data;
		}
		catch (Exception e)
		{
			System.out.println("load Data(" + filename + "):ERR");
			e.printStackTrace();
		}
		return null;
	}

	public static short[][] readShortMatrix(String filename)
	{
		try (DataInputStream dis = new DataInputStream(openStream(filename)))
		{
			short[][] data;

			data = new short[dis.readInt()][];

			for (int i = 0; i < data.length; i++)
			{
				data[i] = new short[dis.readInt()];
				for (int j = 0; j < data[i].length; j++)
					data[i][j] = dis.readShort();
			}
			System.out.println("Load Data(" + filename + "):OK");

			return data;
		}
		catch (Exception e)
		{
			System.out.println("Load Data(" + filename + "):err");
		}

		return null;
	}

	public static String[] readStringArray(String filename)
	{

		try (DataInputStream dis = new DataInputStream(openStream(filename)))
		{
			String[] data;

			// Counts here are 2-byte shorts, so at most 32767 strings; each string is a readUTF
			// record, a 2-byte byte length followed by modified UTF-8.
			data = new String[dis.readShort()];

			for (int i = 0; i < data.length; i++)
				data[i] = dis.readUTF();

			System.out.println("loadText(" + filename + "):OK");

			return data;
		}
		catch (Exception e)
		{
			System.out.println("loadText: err" + filename);
		}
		return null;
	}

	public static String[][] readStringMatrix(String filename)
	{
		try (DataInputStream dis = new DataInputStream(openStream(filename)))
		{
			String[][] data;

			data = new String[dis.readShort()][];

			for (int i = 0; i < data.length; i++)
			{
				data[i] = new String[dis.readShort()];
				for (int j = 0; j < data[i].length; j++)
					data[i][j] = dis.readUTF();
			}

			System.out.println("loadText(" + filename + "):OK");

			return data;
		}
		catch (Exception e)
		{
			System.out.println("loadTowText: err");
			return null;
		}
	}

	public static String[][][] readStringCube(String filename)
	{
		try (DataInputStream dis = new DataInputStream(openStream(filename)))
		{
			String[][][] data;

			data = new String[dis.readShort()][][];

			for (int i = 0; i < data.length; i++)
			{
				data[i] = new String[dis.readShort()][];

				for (int j = 0; j < data[i].length; j++)
				{
					// Three levels of short counts: groups, rows within a group, strings within a
					// row.
					data[i][j] = new String[dis.readShort()];

					for (int k = 0; k < data[i][j].length; k++)
						data[i][j][k] = dis.readUTF();
				}
			}

			System.out.println("loadText(" + filename + "):OK");

			return data;
		}
		catch (Exception e)
		{
			System.out.println("loadText(" + filename + "):ERR");
			return null;
		}
	}

	public static String readUtf8Text(String filename)
	{
		// On failure the caller gets null.
		String res = null;

		try
		{
			DataInputStream dis = new DataInputStream(openStream(filename));
			StringBuffer sb = new StringBuffer();
			int n;

			try
			{
				// Each byte becomes a char from 0 to 255; a read error stops the loop but keeps
				// the bytes read so far.
				while ((n = dis.read()) != -1)
					sb.append((char) n);
				dis.close();
			}
			catch (Exception e)
			{
			}
			// ISO-8859-1 maps each of those chars back to its original byte, so the raw bytes are
			// decoded as UTF-8: bytes C3 A9 give "é".
			res = new String(sb.toString().getBytes("ISO-8859-1"), "utf-8");
			dis.close();
		}
		catch (Exception e)
		{
			System.out.println("err: loadDataToUTF8");
		}
		return res;
	}
}
