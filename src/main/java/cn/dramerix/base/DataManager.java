package cn.dramerix.base;

/**
 * 数据管理类的基类
 */
public abstract class DataManager {
}
