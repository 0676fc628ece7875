/*
 * Describes one knowledge point: where it sits on the joined audio timeline, the matching offsets
 * inside its own audio and video files, its length, what to show and where its sound comes from.
 * The two copy constructors derive a node resumed at a later time and an intro node at time zero.
 */
package elearning.player.component;

/**
 * 知识点节点
 *
 */
public class SlideNode {
	public int timePointInAllAudio;   		//多个音频都连在一条时间轴上，对应的时间点
	public int audioTimePoint;        		//对应音频起点的时间点
	public int videoTimePoint;        		//对应视频起点的时间点
	public int duration;					//该知识点的长度
	
	public String audioPath; 				
	public String contentTitle;				//名称
	public String contentPath;				//内容路径
	
	public AudioType audioType;
	public ContentType contentType;
	public int index;                                                              //在整个资源中的位置  0开始
	
	public SlideNode() {}
	
	/**
	 * Seeks within the node: a timePoint before the node's start is clamped to that start, and the
	 * audio and video offsets move by the same distance. A node at 30000 with audioTimePoint 5000
	 * and timePoint 42000 gives dis 12000 and audioTimePoint 17000.
	 */
	public SlideNode(SlideNode node, int timePoint) {
		if(timePoint < node.timePointInAllAudio){
			timePoint = node.timePointInAllAudio;
		}		
		int dis = timePoint - node.timePointInAllAudio;
		this.timePointInAllAudio = timePoint;
		this.audioTimePoint = node.audioTimePoint + dis;
		this.videoTimePoint = node.videoTimePoint + dis;
		this.duration = node.duration;
		this.audioPath = node.audioPath;
		this.contentTitle = node.contentTitle;
		this.contentPath = node.contentPath;
		this.audioType = node.audioType;
		this.contentType = node.contentType;
		this.index = node.index;
	}
	
	public SlideNode(SlideNode node) {
		//片头
		this.timePointInAllAudio = 0;
		this.audioTimePoint = 0;
		this.videoTimePoint = 0;	
		this.duration = node.duration;
		this.audioPath = node.audioPath;
		this.contentTitle = "视频开始";
		this.contentPath = node.contentPath;
		this.audioType = node.audioType;
		this.contentType = node.contentType;
		this.index = node.index;
	}
	
	public enum AudioType {
		OWN, VIDEO_OWN
	}
	
	public enum ContentType {
		IMG, WEB, VIDEO, PDF
	}
	
	@Override
	public String toString() {
		return "timePointInAllAudio:" + timePointInAllAudio + " | " +
				"audioTimePoint:" + audioTimePoint + " | " +
				"index:" + index;
	}
}
