package com.welnoto.ischool.net.json;

/*
 * 普通json对象模型接口
 */
public abstract interface IJsonModel {

}
