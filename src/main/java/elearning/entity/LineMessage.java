package elearning.entity;

/**
 * One notification; publishedTime drives the polling watermark.
 */
public class LineMessage {
    // 消息id
    public int id;
    // 消息类型id
    public int type;
    // 消息类型
    public String typeName;
    // 消息简述
    public String title;
    // 消息详情
    public String content;
    // 额外信息（例如考试测评等）
    public String extraContent;
    // 发送时间
    public long publishedTime;
    // 是否已读
    public boolean hasRead = false;
}
