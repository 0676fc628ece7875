package elearning.entity;

/**
 * Parameter of Manager.getFromNetWork/getFromCache; the base Manager reads nothing from it.
 */
public class ManagerParam {
}
