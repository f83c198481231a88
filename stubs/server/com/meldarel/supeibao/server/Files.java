/*
 * Stand-in for the file store of the app's backend (see StubServer): keeps uploaded and generated
 * files (logos, banners, claim pictures and their thumbnails, avatars, notice PDFs, the apk) under
 * unique paths and makes the seed files by code: solid-colour PNGs, a small multi-page PDF notice,
 * an apk-shaped zip.
 */
package com.meldarel.supeibao.server;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Files {

	/** A stored file; ownerUid is set for avatars, which are served only with the owner's token. */
	static final class Stored {
		final byte[] bytes;
		final String type;
		final int ownerUid;

		Stored(byte[] bytes, String type, int ownerUid) {
			this.bytes = bytes;
			this.type = type;
			this.ownerUid = ownerUid;
		}
	}

	private static final SecureRandom RANDOM = new SecureRandom();
	private final Map<String, Stored> files = new HashMap<>();

	/** Stores the bytes under dir/prefix + random + ext and returns that path (no leading '/'). */
	String put(String dir, String prefix, String ext, byte[] bytes, String type, int ownerUid) {
		String path = "files/" + dir + "/" + prefix + randomId(12) + ext;
		files.put(path, new Stored(bytes, type, ownerUid));
		return path;
	}

	Stored get(String path) {
		return files.get(path);
	}

	void remove(String path) {
		files.remove(path);
	}

	static String randomId(int length) {
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** The image type from the file's signature, or null when the bytes are no image. */
	static String imageType(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) {
			return "image/jpeg";
		}
		if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			return "image/png";
		}
		if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
			return "image/gif";
		}
		if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F' && b[8] == 'W' && b[9] == 'E'
				&& b[10] == 'B' && b[11] == 'P') {
			return "image/webp";
		}
		if (b.length > 2 && b[0] == 'B' && b[1] == 'M') {
			return "image/bmp";
		}
		return null;
	}

	static String extension(String type) {
		return "." + type.substring(type.indexOf('/') + 1).replace("jpeg", "jpg");
	}

	/** A thumbnail at most 240 px wide (JPEG); the original bytes when the JDK cannot decode them. */
	static byte[] thumbnail(byte[] original) {
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(original));
			if (image == null || image.getWidth() <= 240) {
				return original;
			}
			int w = 240;
			int h = Math.max(1, image.getHeight() * w / image.getWidth());
			BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = small.createGraphics();
			g.drawImage(image, 0, 0, w, h, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(small, "jpg", out);
			return out.toByteArray();
		} catch (Throwable e) {
			return original;
		}
	}

	/** A solid-colour RGB PNG, written byte by byte. */
	static byte[] png(int width, int height, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < height; y++) {
				raw.write(0); // filter: none
				for (int x = 0; x < width; x++) {
					raw.write((rgb >> 16) & 0xff);
					raw.write((rgb >> 8) & 0xff);
					raw.write(rgb & 0xff);
				}
			}
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
				z.write(raw.toByteArray());
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			int32(header, width);
			int32(header, height);
			header.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bit, RGB
			chunk(png, "IHDR", header.toByteArray());
			chunk(png, "IDAT", zipped.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		int32(out, data.length);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int32(out, (int) crc.getValue());
	}

	private static void int32(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	/** A valid PDF with one page per line of text (Latin text, Helvetica). */
	static byte[] pdf(String... pages) {
		List<String> objects = new ArrayList<>();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages.length; i++) {
			kids.append(4 + 2 * i).append(" 0 R ");
		}
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages.length + " >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		for (int i = 0; i < pages.length; i++) {
			String text = pages[i].replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
			String stream = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> "
					+ "/Contents " + (5 + 2 * i) + " 0 R >>");
			objects.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream");
		}
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<>();
		for (int i = 0; i < objects.size(); i++) {
			offsets.add(pdf.length());
			pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** An apk-shaped zip: a manifest entry naming the version, and a classes.dex placeholder. */
	static byte[] apk(int versionCode) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
				zip.write(("<manifest package=\"com.meldarel.supeibao\" android:versionCode=\"" + versionCode + "\"/>")
						.getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
				zip.putNextEntry(new ZipEntry("classes.dex"));
				zip.write(new byte[] { 'd', 'e', 'x', '\n', '0', '3', '5', 0 });
				zip.closeEntry();
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
