/*
 * Resolves a readable path for a source file. getType Base64-decodes the source into a scratch
 * file and reads a four-byte type header from it. For type 1, decryptFile passes the remaining
 * bytes into a shared temporary file and that path is returned; other types return the source
 * path. getType must run first, because decryptFile reads its scratch file and then deletes it.
 * deleteFile removes the temporary file and sets the static deleteFlag, which the constructor and
 * decryptFile reset.
 */
package qyff.util;

import android.util.Base64;

import elearning.entity.ELearningManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EncryptionManager {
	public static String TEMPORARY_FOLDER = ELearningManager.BASE_PATH_ON_SDCARD + "/CandyReader";
	/**
	 * One path shared by all instances, e.g. "<base>/CandyReader/temp"; each decryption recreates
	 * it.
	 */
	private static String TEMPORARY_FILE = TEMPORARY_FOLDER + "/temp";
	/**
	 * Scratch file ("temp.temp") that holds the Base64-decoded source.
	 */
	private String base64DeTempFile = TEMPORARY_FILE + ".temp";
	private String sourceFilePath;
	private static final int CHECKIN_INFO_SIZE = 4;
	public static boolean deleteFlag = false;

	/**
	 * 
	 * @param filePath
	 *            源文件名称
	 */
	public EncryptionManager(String filePath) {
		this.deleteFlag = false;
		sourceFilePath = filePath;
	}

	/**
	 * 
	 * @return 解密后文件路径
	 */
	public String getFilePath() {
		// A read or decode failure leaves type at 0, so the source path is returned.
		int type = getType();
		String filePath;
		switch (type) {
		case 0:
			filePath = sourceFilePath;
			break;
		case 1:
			decryptFile();
			filePath = TEMPORARY_FILE;
			break;
		default:
			filePath = sourceFilePath;
			break;
		}
		return filePath;
	}

	/**
	 * 
	 * @return 文件加密类型:是否自己的加密文件
	 */
	private int getType() {
		int type = 0;
		try {
			File tempFile = createFile(base64DeTempFile);

			FileInputStream fis = new FileInputStream(sourceFilePath);
			byte[] bytes = new byte[fis.available()];
			fis.read(bytes);
			fis.close();
			byte[] buffer = Base64.decode(bytes, Base64.DEFAULT);

			FileOutputStream tfos = new FileOutputStream(tempFile);
			tfos.write(buffer);
			tfos.close();

			InputStream is = new FileInputStream(tempFile);
			byte[] checkinInfoBuffer = new byte[CHECKIN_INFO_SIZE];
			is.read(checkinInfoBuffer);
			type = getInt(checkinInfoBuffer);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return type;
	}

	private int getInt(byte[] bytes) {
		// Treats bytes[0] as the lowest byte and bytes[3] as the highest, so {1,0,0,0} gives 1;
		// masking with 0xff stops sign extension, so {0xFF,0,0,0} is 255, not -1.
		return (0xff & bytes[3]) << 24 | (0xff & bytes[2]) << 16
				| (0xff & bytes[1]) << 8 | (0xff & bytes[0]) << 0;
	}

	/**
	 * 解密文件
	 */
	private void decryptFile() {
		File tempFile = new File(base64DeTempFile);
		try {
			File deFile = createFile(TEMPORARY_FILE);
			FileInputStream tfis = new FileInputStream(tempFile);
			tfis.skip(CHECKIN_INFO_SIZE);

			FileOutputStream fos = new FileOutputStream(deFile);

			Encryption.de(tfis, fos, "YOUR_ENCRYPTION_KEY");
			tfis.close();
			fos.close();
			// The scratch file is removed only after a full pass; on failure it stays until the
			// next createFile deletes it.
			tempFile.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		deleteFlag = false;
	}

	/**
	 * 创建文件
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	private File createFile(String path) throws IOException {
		File file = new File(path);
		File floderFile = file.getParentFile();
		if (!floderFile.exists()) {
			floderFile.mkdirs();
		}
		// Any existing file is deleted first, so each run starts from an empty file.
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		return file;
	}

	public static String getTemporaryFilePath() {
		return TEMPORARY_FILE;
	}

	public static boolean isDeleteFileSuccess() {
		return EncryptionManager.deleteFlag;
	}

	public static void deleteFile() {
		File file = new File(EncryptionManager.getTemporaryFilePath());
		if (file.exists()) {
			file.delete();
			// The flag turns true only if the file existed, whatever delete returns.
			deleteFlag = true;
		}
	}

}
