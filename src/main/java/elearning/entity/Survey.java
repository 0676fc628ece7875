/*
 * One survey question with its options; submit matches selectedId against each option's optionId.
 */
package elearning.entity;

public class Survey
{
    public OptionItem[] optionItems;// 选项
    public int id;// 问题Id
    public String option;
    public String question;// 问题内容
    public int selectedId;
}
