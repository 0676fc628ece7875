/*
 * The opening post of a topic as filled by TopicManager, plus a fixed table of topic-type labels
 * indexed by position.
 */
package elearning.entity;

import android.util.SparseArray;

public class TopicAsk
{

    static public final String[] TOPIC_TYPE = { "其他", "求助", "意见", "原创", "其他",
        "其他", "建议", "讨论", "推荐", "祝贺", "公告", "注意", "转帖" };

    public int topicId;
    public String topic;
    public String name;
    public int sex;
    public String content;
    public String location;
    public String postTime;
    
    private SparseArray<String>topicType;

}
