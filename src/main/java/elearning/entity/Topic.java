/*
 * A forum topic: its opening post, its replies and the topic id.
 */
package elearning.entity;

import java.util.ArrayList;

public class Topic
{
    public TopicAsk ask;
    public ArrayList<TopicAnswer> answers;
    public int id;
}
