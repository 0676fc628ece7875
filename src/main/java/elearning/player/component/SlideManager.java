/*
 * Builds a Slide model for the player from a Resource tree. init probes every Audio and Video
 * child for its duration and stores the results in the inner MediaInfoManager. figureTotalDuration
 * then lays those media end to end on one shared timeline. generateSlideNodes turns the Slide
 * children, or each video when there are none, into SlideNode entries with positions on that
 * timeline, and init fills in each node's duration. init must run first, because the other methods
 * read sourceResource and the MediaInfo entries it fills; getContentType classifies a node's
 * content path by its suffix.
 */
package elearning.player.component;

import android.content.Context;

import config.FSFile;
import config.Resource;
import config.ResourceFactory;

import io.vov.vitamio.MediaMetadataRetriever;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class SlideManager {
	public Resource sourceResource;
	/**
	 * Holds MediaInfo entries across calls; init only adds to it and never clears it.
	 */
	public MediaInfoManager mediaInfoManager;
	private Context context;
	
	public SlideManager(Context context) {
		this.context = context;
		mediaInfoManager = new MediaInfoManager();
	}
	
	/**
	 * Returns null when any media duration cannot be read, or when there is no audio and no Video
	 * array at all; otherwise the Slide carries cover paths, the total media duration and the node
	 * list.
	 */
	public Slide init(Resource sourceResource) {	
		this.sourceResource = sourceResource;
		Slide slide = new Slide();
		slide.isHtmlPresentation = sourceResource.resourceType.equals("HtmlPresentation");
		//从资源里面获取音视频资源的详细信息，即资源的时长
		for (Resource r : sourceResource.resources) {
			if (r.resourceType.equals("Audio") || r.resourceType.equals("Video")) {
				int duration = 0;
				if (slide.isHtmlPresentation) {
					// HTML presentations keep percent-encoded paths, so the path is decoded only
					// for the probe, while the undecoded form is what MediaInfo.path stores and
					// what later lookups use.
					duration = getVideoDuration(URLDecoder.decode(r.content));
				} else {
					duration = getVideoDuration(r.content);
				}
				// -1 is getVideoDuration's failure value, and a single unreadable file aborts the
				// whole slide.
				if (-1 == duration) {
					return null;
				}
				MediaInfo mInfo = new MediaInfo(r.resourceType);
				mInfo.id = r.id;
				mInfo.path = r.content;
				mInfo.duration = duration;
				mediaInfoManager.put(mInfo);
			}	
		}
		Resource coverRes = sourceResource.GetResourceByType("Cover");
		if(coverRes != null){
			slide.cover = coverRes.content;
		}
		Resource coverVideoRes = sourceResource.GetResourceByType("CoverVideo");
		if (coverVideoRes != null) {
			slide.coverVideo = coverVideoRes.content;
		}
		//先从资源里面获取音频资源
		Resource[] mediaResources = sourceResource.GetResourcesByType("Audio");
		// Audio takes priority as the timeline source; videos form it only when no Audio child
		// exists.
		if (mediaResources == null || mediaResources.length == 0) {
			//没有音频再找视频资源
			mediaResources = sourceResource.GetResourcesByType("Video");
			if (null == mediaResources) {
				return null;
			}
			for (Resource r : mediaResources) {
				String suffix = "";
				try {
					// Without a dot, lastIndexOf gives -1 and the whole path becomes the suffix.
					// isMp4Video ends true only if every video ends in mp4, and the loop stops at
					// the first one that does not.
					suffix = r.content.substring(r.content.lastIndexOf(".") + 1);
				} catch (Exception e) {

				}
				if (!suffix.equalsIgnoreCase("mp4")) {
					slide.isMp4Video = false;
					break;
				} else {
					slide.isMp4Video = true;
				}
			}			
		}
		//获取所有音视频资源的总时长
		int totalTime = figureTotalDuration(mediaResources);
		slide.audioDuration = totalTime;
		slide.slideNodes = generateSlideNodes();
		int totalDuration = 0;
		// Durations are filled one step behind. For indices 1 to length-2, the previous node gets
		// the gap between its timeline point and the current one. The last node gets audioDuration
		// minus the running total. With a single node, index 0 is the last one and takes the whole
		// audioDuration.
		int allNode = slide.slideNodes.length;
		//计算每个知识点的时长
		for (int i = 0; i < allNode; i++) {
			SlideNode currentNode = slide.slideNodes[i];
			if (i == allNode - 1) {
				currentNode.duration = (slide.audioDuration - totalDuration);
			} else {
				if (i == 0) {
					// The running total starts from the first node's offset inside its own audio,
					// not from its timeline point.
					totalDuration = currentNode.audioTimePoint;
				} else {
					slide.slideNodes[i - 1].duration = (currentNode.timePointInAllAudio - totalDuration);
					totalDuration = currentNode.timePointInAllAudio;
				}
			}
		}

		return slide;
	}
	
	/**
	 * 计算所有音视频资源的总时长
	 */
	public int figureTotalDuration(Resource[] mediaResources) {
		// Gives each media entry its start offset on the shared timeline, in array order:
		// durations 60000 and 45000 give beforeDuration 0 and 60000 and a result of 105000. Each
		// resource must already be stored under the same path, as init ensures.
		int totalTime = 0;
		for (Resource resource : mediaResources) {
			MediaInfo mInfo = mediaInfoManager.getByPath(resource.content);
			mInfo.beforeDuration = totalTime;
			totalTime += mInfo.duration;
		}
		return totalTime;
	}
	
	/**
	 * Reads sourceResource and the beforeDuration offsets, so it depends on init and
	 * figureTotalDuration having run.
	 */
	public SlideNode[] generateSlideNodes() {
		SlideNode[] slideNodes;
		Resource[] slideResources = sourceResource.GetResourcesByType("Slide");
		if (slideResources == null || slideResources.length == 0) {
			// Without Slide resources there is one node per video. Audio is paired by index, so
			// videos past the last audio entry keep their own sound.
			MediaInfo[] audioMedias = mediaInfoManager.getByType("Audio");
			MediaInfo[] videoMedias = mediaInfoManager.getByType("Video");
			slideNodes = new SlideNode[videoMedias.length];
			boolean isLibrary = false;
			if (audioMedias != null && audioMedias.length != 0) {
				isLibrary = true;
			}
			
			for (int i = 0; i < videoMedias.length; i++) {
				SlideNode node = new SlideNode();
				node.contentTitle = "知识点：" + (i + 1);
				node.audioPath = (isLibrary && i < audioMedias.length) ? audioMedias[i].path : videoMedias[i].path;
				node.contentPath = videoMedias[i].path;
				// Each video starts at its own timeline offset, and playback inside the file
				// begins at 0.
				node.timePointInAllAudio = videoMedias[i].beforeDuration;
				node.audioTimePoint = 0;
				node.videoTimePoint = 0;
				// A node uses the video's own sound when it has no separate audio path or when its
				// audio path is the content itself.
				node.audioType = (node.audioPath == null || node.audioPath.equals("") || node.audioPath.equals(node.contentPath)) ? SlideNode.AudioType.VIDEO_OWN : SlideNode.AudioType.OWN;
				node.contentType = getContentType(node.contentPath);
				node.index = i;
				slideNodes[i] = node;
			}
		} else {
			slideNodes = new SlideNode[slideResources.length];
			List<SlideNode> nodes = new ArrayList<SlideNode>();
			int nodeIndex = 0;
			for (int i = 0; i < slideResources.length; i++) {
				Resource slide = slideResources[i];
				// AudioId and VideoId pick specific media by id; without them the first registered
				// audio or video is used, which is null when none exists.
				String refId = slide.getParam("AudioId");
				MediaInfo audioInfo,videoInfo;
				if (refId == null) {
					audioInfo = mediaInfoManager.getByIndexAndType(0, "Audio");
				} else {
					audioInfo = mediaInfoManager.getById(refId);
				}
				String refVideoId = slide.getParam("VideoId");
				if (refVideoId == null) {
					videoInfo = mediaInfoManager.getByIndexAndType(0, "Video");
				} else {
					videoInfo = mediaInfoManager.getById(refVideoId);
				}
				// TimePoint is an offset inside the referenced audio, or inside the video when no
				// audio is found; the timeline point adds that medium's beforeDuration, so
				// beforeDuration 60000 and TimePoint "15000" give 75000. A non-numeric value makes
				// Integer.parseInt throw out of init.
				String timePoint = slide.getParam("TimePoint");
				String audioTimePoint = slide.getParam("AudioTimePoint");
				String videoTimePoint = slide.getParam("VideoTimePoint");
				SlideNode node = new SlideNode();
				node.contentTitle = (slide.title != null) ? slide.title : "知识点：" + (i + 1);
				node.audioPath = (audioInfo == null) ? null : audioInfo.path;
				node.contentPath = (slide.content != null) ? slide.content : (videoInfo == null ? null : videoInfo.path);
				if (null != audioInfo) {
					if (null == timePoint) {		
						node.timePointInAllAudio = audioInfo.beforeDuration;
					} else {
						int refAudioLength = audioInfo.beforeDuration;
						node.timePointInAllAudio = refAudioLength + Integer.parseInt(timePoint);
					}
				} else if (null != videoInfo) {
					if (null == timePoint) {
						node.timePointInAllAudio = videoInfo.beforeDuration;
					} else {
						int refAudioLength = videoInfo.beforeDuration;
						node.timePointInAllAudio = refAudioLength + Integer.parseInt(timePoint);
					}	
				}
				// Without an explicit AudioTimePoint or VideoTimePoint, the in-file offset is
				// recovered from the timeline point; in the example above, audioTimePoint becomes
				// 15000.
				if (audioInfo != null) {
					if (null == audioTimePoint) {		
						node.audioTimePoint = node.timePointInAllAudio - audioInfo.beforeDuration;
					} else {
						node.audioTimePoint = Integer.parseInt(audioTimePoint);
					}
				}
				if (videoInfo != null) {
					if (null == videoTimePoint) {		
						node.videoTimePoint = node.timePointInAllAudio - videoInfo.beforeDuration;;
					} else {
						node.videoTimePoint = Integer.parseInt(videoTimePoint);
					}
				}
				node.audioType = (node.audioPath == null || node.audioPath.equals("") || node.audioPath.equals(node.contentPath)) ? SlideNode.AudioType.VIDEO_OWN : SlideNode.AudioType.OWN;
				node.contentType = getContentType(node.contentPath);
				// When the first slide starts partway into its video, an intro node at 0 goes
				// ahead of it. That node copies index 0 before the slide's own index is set, so
				// this slide and every later node shift up by one.
				if (0 == i && node.videoTimePoint != 0) {
					//添加片头
					SlideNode tmpNode = new SlideNode(node);
					nodes.add(tmpNode);
					nodeIndex ++;		
				}
				node.index = nodeIndex;
				nodes.add(node);
				nodeIndex++;
			}
			// toArray allocates a larger array when the intro node makes the list longer than
			// slideResources.
			slideNodes = nodes.toArray(slideNodes);
		}
		return slideNodes;
	}
	
	/**
	 * 获取音视频资源的时长
	 */
	private int getVideoDuration(String vid) {
		// Returns -1 when the file is unknown or probing throws, and 0 without probing for files
		// of 20971520 bytes or more; otherwise it returns the parsed duration metadata.
		int duration = -1;
		try {
			FSFile fsFile = ResourceFactory.getFSFile(vid);
			if (fsFile != null) {
				if (fsFile.length >= 20 * 1024 * 1024) {
					return 0;
				}
				MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever(context);
				// The retriever reads from what ResourceFactory.getHost returns for the id, not
				// from the FSFile object.
				metaRetriever.setDataSource(ResourceFactory.getHost(vid));
				String durationStr = metaRetriever.extractMetadata("duration");
				metaRetriever.release();
				duration = Integer.parseInt(durationStr);
			}
		} catch (Exception e) {  
		}
		return duration;
	}
	
	/**
	 * Takes the suffix from the last dot, dot included; a null path or one without a dot throws
	 * inside the try and yields null. Paths ending in ".com/" count as WEB, and any unmatched
	 * suffix falls to VIDEO.
	 */
	public static SlideNode.ContentType getContentType(String path) {
		String suffix;
		try {
			suffix = path.substring(path.lastIndexOf("."));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if (suffix.equalsIgnoreCase(".html") || suffix.equalsIgnoreCase(".htm") 
				|| suffix.equalsIgnoreCase(".swf") || suffix.equalsIgnoreCase(".mht") || suffix.equalsIgnoreCase(".com/")) {
			return SlideNode.ContentType.WEB;
		} else if (suffix.equalsIgnoreCase(".jpg") || suffix.equalsIgnoreCase(".jpge") 
				|| suffix.equalsIgnoreCase(".png") || suffix.equalsIgnoreCase(".gif")) {
			return SlideNode.ContentType.IMG;
		} else if (suffix.equalsIgnoreCase(".pdf")) {
			return SlideNode.ContentType.PDF;
		} else {
			return SlideNode.ContentType.VIDEO;
		}
	}
	
	/**
	 * Keeps audio and video entries in separate lists in insertion order. put skips an entry its
	 * list already contains by equals. The path and id lookups search audio before video and
	 * return null when nothing matches.
	 */
	class MediaInfoManager {
		List<MediaInfo> audioMediaInfos = new ArrayList<MediaInfo>();
		List<MediaInfo> videoMediaInfos = new ArrayList<MediaInfo>();
		
		public void put(MediaInfo mediaInfo) {
			if (mediaInfo.mediaType.equalsIgnoreCase("Audio")) {
				if (!audioMediaInfos.contains(mediaInfo)) {
					audioMediaInfos.add(mediaInfo);
				}
			} else {
				if (!videoMediaInfos.contains(mediaInfo)) {
					videoMediaInfos.add(mediaInfo);
				}
			}
		}
		
		public MediaInfo getByPath(String path) {
			for (MediaInfo mediaInfo : audioMediaInfos) {
				if (mediaInfo.path.equals(path)) {
					return mediaInfo;
				}
			}
			for (MediaInfo mediaInfo : videoMediaInfos) {
				if (mediaInfo.path.equals(path)) {
					return mediaInfo;
				}
			}
			return null;
		}
		
		public MediaInfo[] getByType(String mediaType) {
			if (mediaType.equalsIgnoreCase("Audio")) {
				return audioMediaInfos.toArray(new MediaInfo[audioMediaInfos.size()]); 
			} else {
				return videoMediaInfos.toArray(new MediaInfo[videoMediaInfos.size()]); 
			}
		}
		
		public MediaInfo getById(String refId) {
			for (MediaInfo mediaInfo : audioMediaInfos) {
				if (mediaInfo.id.equals(refId)) {
					return mediaInfo;
				}
			}
			for (MediaInfo mediaInfo : videoMediaInfos) {
				if (mediaInfo.id.equals(refId)) {
					return mediaInfo;
				}
			}
			return null;
		}
		
		/**
		 * Returns the first stored entry whose type matches exactly, or null when that list is
		 * empty; every caller here passes index 0.
		 */
		public MediaInfo getByIndexAndType(int index, String mediaType) {
			for (MediaInfo mediaInfo : getByType(mediaType)) {
				if (mediaInfo.mediaType.equals(mediaType)) {
					return mediaInfo;
				}
			}
			return null;
		}
	}
}
