/*
 * Describes a button built from an image and text, extending StudyState; it holds icon and
 * background both as ints and as URL strings, a label, a Size that defaults to 1, nested Childs
 * for expandable buttons, and four display flags with accessors.
 */
package elearning.entity;

public class ImgTextBtnInfo extends StudyState{
	public int resBg;
	public int resIcon;
	public int PageId;//定位的pageid,或者表情的HttpRequest form中的type
	public String Type;
	public String ResBg;  //bg 图片的url，用于存储
	public String ResIcon; //icon 图片的url，用于展示
	public String Text;
	public int Size = 1;
	/**
	 * Child buttons make the structure a tree; each child is itself an ImgTextBtnInfo with its own
	 * flags.
	 */
	public ImgTextBtnInfo[] Childs;
	
	/**
	 * 父节点扩展需要显示的子按钮 横向间距
	 */
	private boolean needMargin = false;
	
	/**
	 * 点击子按钮是否展示
	 */
	private boolean isBtnShow = false;
	
	/**
	 * 子按钮是否可点击
	 */
	private boolean isClickable = true;
	
	/**
	 * 用于表扬数据管理
	 */
	private boolean isSynchronized = false;

    public boolean isNeedMargin() {
        return needMargin;
    }

    public void setNeedMargin(boolean needMargin) {
        this.needMargin = needMargin;
    }

    public boolean isBtnShow() {
        return isBtnShow;
    }

    public void setBtnShow(boolean isBtnShow) {
        this.isBtnShow = isBtnShow;
    }

    /**
     * Defaults to true, unlike the other three flags, which default to false.
     */
    public boolean isClickable() {
        return isClickable;
    }

    public void setClickable(boolean isClickable) {
        this.isClickable = isClickable;
    }
    
    public boolean isSynchronized() {
        return isSynchronized;
    }

    public void setSynchronized(boolean isSynchronized) {
        this.isSynchronized = isSynchronized;
		
    }
	
	
}
