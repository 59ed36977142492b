package com.sankuai.xm.meetingsdk;

/**
 * 存放SDK的通用常量
 *
 */
public final class Const
{
}
