package cn.com.mitano.vfilm.xh_zgwdy.entity;

/**
 * 一部影片 of a section list. The same fields as NewsMain.
 */
public class NewsChannel extends NewsMain {
}
