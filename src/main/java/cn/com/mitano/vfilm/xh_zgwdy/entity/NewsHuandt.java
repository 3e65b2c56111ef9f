package cn.com.mitano.vfilm.xh_zgwdy.entity;

/**
 * 幻灯片: one slide of the home page, huandt being its picture. The same fields as NewsMain.
 */
public class NewsHuandt extends NewsMain {
}
