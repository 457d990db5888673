/*
 * Builds zip archives from files and directory trees, and reads entry names back. zipFiles opens
 * one output stream and hands each top-level file to addToZip. addToZip walks directories
 * recursively and copies each regular file into its own entry, named by its path below the
 * top-level item's parent. zipFiles then sets the archive comment before closing. listEntries
 * opens an archive, collects every entry name in archive order and closes it.
 */
package util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
	
	public static String entryName(ZipEntry ze){
		return new String(ze.getName());
	}
	
	/**
	 * Enumerates entries straight from a ZipFile opened here on the given archive.
	 */
	public static Enumeration<?> entries2(File zipFile) throws IOException{
		ZipFile zf = new ZipFile(zipFile);
		return zf.entries();
	}
	
	private static void addToZip(File file, ZipOutputStream zipStream, String path) throws IOException {
		// Example: a top-level directory docs holding a.txt yields path docs and then docs +
		// File.separator + a.txt, while a blank path adds no leading separator.
		String mypath = path + (path.trim().length() == 0 ? "" : File.separator) + file.getName();
		// Directories get no entry of their own, so an empty directory leaves nothing in the
		// archive.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File f : files){
				addToZip(f, zipStream, mypath);
			}
		} else {
			// The 1 MiB array serves both as the read chunk and as the BufferedInputStream size.
			byte[] buffer = new byte[1024*1024];
			BufferedInputStream bufferStream = new BufferedInputStream(new FileInputStream(file), buffer.length);
			try {
				ZipEntry ze = new ZipEntry(mypath);
				zipStream.putNextEntry(ze);
				int readCount;
				while ((readCount = bufferStream.read(buffer)) != -1) {
					zipStream.write(buffer, 0, readCount);
				}
			} finally {
				bufferStream.close();
			}
			zipStream.flush();
			// Ends this entry's data so that the next putNextEntry starts a new one.
			zipStream.closeEntry();
		}
	}

	public static void zipFiles(Collection<File> files, File zipFile, String comment) throws IOException {
		ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), 1024*1024));
		try {
			for (File f : files){
				addToZip(f, zipStream, "");
			}
			// Set after all entries are added; the comment is written when close finishes the
			// archive.
			zipStream.setComment(comment);
		} finally {
			zipStream.close();
		}
	}

	public static ArrayList<String> listEntries(File zipFile) throws IOException {
		ArrayList<String> entryNames = new ArrayList<String>();
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<?> entries = zf.entries();
			ZipEntry ze = null;
			while (entries.hasMoreElements()) {
				ze = (ZipEntry)entries.nextElement();
				entryNames.add(ZipUtils.entryName(ze));
			}
		} finally {
			zf.close();
		}
		return entryNames;
	}

}
