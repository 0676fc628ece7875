/*
 * Holds one named link from the student info centre: a display name and its URL.
 */
package elearning.entity;

public class MyEduWork {
    public String name;
    public String url;
}
