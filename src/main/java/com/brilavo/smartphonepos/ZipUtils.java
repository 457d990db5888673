/*
 * Computes a CRC32 of a zip archive's central directory. computeArchiveCrc opens the file
 * read-only, and findCentralDirectory scans back from the end for the end-of-central-directory
 * record to get the directory's size and offset. computeCrcOfRange then checksums just those
 * bytes, and the file is closed even if a step throws.
 */
package com.brilavo.smartphonepos;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipException;

final class ZipUtils {
    static class CentralDirectoryInfo {

        long offset;
        long size;

        CentralDirectoryInfo() {
        }
    }


    static long computeArchiveCrc(File updateFile) throws IOException {
        RandomAccessFile randomFile = new RandomAccessFile(updateFile, "r");

        try {
            ZipUtils.CentralDirectoryInfo dirInfo = findCentralDirectory(randomFile);
            return computeCrcOfRange(randomFile, dirInfo);
        }finally {
            randomFile.close();
        }
    }

    static long computeCrcOfRange(RandomAccessFile randomFile,
                                  ZipUtils.CentralDirectoryInfo dirInfo) throws IOException {
        CRC32 crc = new CRC32();
        long bytesLeft = dirInfo.size;
        randomFile.seek(dirInfo.offset);

        // Reads at most 16384 bytes at a time and never past the range: a size of 40000 reads
        // 16384, 16384, then 7232.
        int readSize = (int)Math.min(16384L, bytesLeft);
        byte[] buf = new byte[16384];
        int len;
        while ((len = randomFile.read(buf, 0, readSize)) != -1) {
            crc.update(buf, 0, len);

            bytesLeft -= len;
            if (bytesLeft == 0) {
                break;
            }

            readSize = (int) Math.min(16384L, bytesLeft);
        }
        return crc.getValue();
    }

    static ZipUtils.CentralDirectoryInfo findCentralDirectory(RandomAccessFile raf) throws IOException {
        // The end record is at least 22 bytes long, so the scan starts 22 bytes before the end of
        // the file.
        long length = raf.length() - 22L;
        if (length < 0) {
            throw new ZipException("File too short to be a zip file: " + raf.length());
        } else{
            // Up to 65535 comment bytes may follow the record, so the scan covers that window,
            // clamped at offset 0.
            long maxCommentLength = 65536L;
            long minPos = length - maxCommentLength;
            if (minPos < 0) {
                minPos = 0L;
            }
            // Zip fields are little-endian but readInt is big-endian, so the signature and both
            // 32-bit fields are byte-swapped.
            int endSigAsInt = Integer.reverseBytes(101010256);
            do {
                raf.seek(length);
                if (raf.readInt() == endSigAsInt) {
                    // Skips the disk numbers and entry counts, four 2-byte fields in all.
                    raf.skipBytes(2);
                    raf.skipBytes(2);
                    raf.skipBytes(2);
                    raf.skipBytes(2);
                    ZipUtils.CentralDirectoryInfo info = new ZipUtils.CentralDirectoryInfo();
                    // The mask reads the value as unsigned, so sizes above 2^31 stay positive.
                    info.size = 4294967295L & (long) Integer.reverseBytes(raf.readInt());
                    info.offset = 4294967295L & (long) Integer.reverseBytes(raf.readInt());
                    return info;
                }
                --length;
            } while (length >= minPos);

            throw new ZipException("End Of Central Directory signature not found");
        }
    }

}
