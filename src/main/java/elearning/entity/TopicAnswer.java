/*
 * One reply in a topic: its text and post time as sent by the server.
 */
package elearning.entity;

public class TopicAnswer
{
    public String content;
    public String postTime;
}
