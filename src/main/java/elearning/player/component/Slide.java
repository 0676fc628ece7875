/*
 * Holds a presentation's slide nodes in timeline order and its audio length, and maps a point on
 * the whole audio, or an index, to a node.
 */
package elearning.player.component;

/**
 * 幻灯片数据,包含全部 slideNode
 */
public class Slide {
	/**
	 * 不可修改!!
	 */
	protected SlideNode[] slideNodes;
	/**
	 * 不可修改!!
	 */
	protected int audioDuration = -1;
	/**
	 * 封面图片
	 */
	public String cover;
	public String coverVideo;

	public boolean isHtmlPresentation = false;
	public boolean isMp4Video = false;
	
	/**
	 * 获取当前对象中时长信息
	 */
	public int getDuration() {
		return audioDuration;
	}
	
	/**
	 * 根据传入的时间点，得到一个新的SlideNode用于插入
	 * @param timepoint 为整个音频的时间点
	 * @return  一个新的实例,用于插入和替换,以免破坏对象
	 */
	public SlideNode createSlideNodeByTimepoint(int timepoint){
		// Copies the last node starting before the time point. For example, with nodes at 0, 5000
		// and 9000, a time of 6000 copies the node at 5000. Times outside the range, or any time
		// while audioDuration is -1, give the first node at 0.
		if( timepoint > 0 && (timepoint<audioDuration||audioDuration==0)){
			for(int i=0;i<slideNodes.length;i++){
				SlideNode n = slideNodes[i];
				if( timepoint <= n.timePointInAllAudio && i != 0 ){
					return new SlideNode(slideNodes[i-1],timepoint);
				}
			}
			return timepoint>slideNodes[slideNodes.length-1].timePointInAllAudio? new SlideNode(slideNodes[slideNodes.length-1],timepoint): new SlideNode(slideNodes[0],timepoint);
		}else{
			return new SlideNode( slideNodes[0],0 );
		}
	}
	
	/**
	 * 根据下标获取一个 slideNode,不可修改!!
	 * @param index
	 * @return 如果超出索引范围则返回第一个
	 */
	public SlideNode getSlideNodeByIndex(int index){
		if( index >=0 && index<slideNodes.length ){
			return slideNodes[index];
		}
		// Returns the shared stored instance, falling back to the first node.
		return slideNodes[0];
	}
}
