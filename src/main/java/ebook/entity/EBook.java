package ebook.entity;

/**
 * 电子书数据实体类, 包括下载入口地址, 封面等
 */
public class EBook {

	/**
	 * SERVER is the default; the shown parser only sets DELIVERY and never LOCAL_FILE.
	 */
	public static enum EBookType {SERVER, LOCAL_FILE, DELIVERY};

	public String ssid;
	public String name; // 书名
	public String dxid;    //电子图书的dxid，用于打开阅读
	/**
	 * Author and press default to "" so books without those JSON fields never hold null.
	 */
	public String author = ""; // 作者
	public String press = ""; // 出版社
	public String bookKey;
	public String fileUrl; // 文件下载地址
	public String coverImgUrl; // 图片下载地址
	public EBookType ebookType = EBookType.SERVER; // 电子书类型
	public int downloadCount = 0; // 下载次数
	public String filePath; // 文件路径
	public String coverImgPath; // 图片路径
	public boolean beShown = false;
}
