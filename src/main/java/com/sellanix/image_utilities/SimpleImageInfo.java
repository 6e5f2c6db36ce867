package com.sellanix.image_utilities;

import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Size of an image read from its file header (PNG, JPEG, GIF, BMP) without decoding the pixels.
 * folder and filename are filled in by whoever looked the image up.
 */
public class SimpleImageInfo {

	private int width;
	private int height;
	public String folder;
	public String filename;

	public SimpleImageInfo(File file) throws IOException {
		this(file, true);
	}

	/**
	 * quick reads the header only and throws for a format it does not know; otherwise such a file
	 * is measured by a bounds-only decode.
	 */
	public SimpleImageInfo(File file, boolean quick) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		boolean known;
		try {
			known = readHeader(in);
		} finally {
			in.close();
		}
		if (!known) {
			if (quick) {
				throw new IOException("Unsupported image type: " + file);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				throw new IOException("Cannot read image size: " + file);
			}
			width = options.outWidth;
			height = options.outHeight;
		}
	}

	private boolean readHeader(DataInputStream in) throws IOException {
		int b1 = in.read();
		int b2 = in.read();
		if (b1 == 0x89 && b2 == 'P') {
			// PNG: signature (8 bytes), IHDR length and type (8), then width and height.
			skip(in, 14);
			width = in.readInt();
			height = in.readInt();
			return true;
		}
		if (b1 == 'G' && b2 == 'I') {
			// GIF: "GIF87a"/"GIF89a", then little-endian width and height.
			skip(in, 4);
			width = readLittleShort(in);
			height = readLittleShort(in);
			return true;
		}
		if (b1 == 'B' && b2 == 'M') {
			// BMP: 14-byte file header, then the DIB header whose size tells its layout.
			skip(in, 12);
			int dibSize = readLittleInt(in);
			if (dibSize == 12) {
				width = readLittleShort(in);
				height = readLittleShort(in);
			} else {
				width = readLittleInt(in);
				height = Math.abs(readLittleInt(in));
			}
			return true;
		}
		if (b1 == 0xFF && b2 == 0xD8) {
			return readJpeg(in);
		}
		return false;
	}

	/**
	 * Walks the JPEG segments up to the first start-of-frame marker, which holds the size.
	 */
	private boolean readJpeg(DataInputStream in) throws IOException {
		while (true) {
			int marker = in.readUnsignedByte();
			if (marker != 0xFF) {
				return false;
			}
			while (marker == 0xFF) {
				marker = in.readUnsignedByte();
			}
			if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD8)) {
				// Markers without a length.
				continue;
			}
			if (marker == 0xD9 || marker == 0xDA) {
				// End of image or start of scan before any frame header.
				return false;
			}
			int length = in.readUnsignedShort();
			if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
				in.readUnsignedByte();
				height = in.readUnsignedShort();
				width = in.readUnsignedShort();
				return true;
			}
			skip(in, length - 2);
		}
	}

	private static void skip(DataInputStream in, int count) throws IOException {
		while (count > 0) {
			int skipped = in.skipBytes(count);
			if (skipped <= 0) {
				throw new EOFException();
			}
			count -= skipped;
		}
	}

	private static int readLittleShort(DataInputStream in) throws IOException {
		int lo = in.readUnsignedByte();
		int hi = in.readUnsignedByte();
		return lo | (hi << 8);
	}

	private static int readLittleInt(DataInputStream in) throws IOException {
		int lo = readLittleShort(in);
		int hi = readLittleShort(in);
		return lo | (hi << 16);
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	@Override
	public String toString() {
		return "SimpleImageInfo " + folder + "/" + filename + " width=" + width + " height=" + height;
	}
}
