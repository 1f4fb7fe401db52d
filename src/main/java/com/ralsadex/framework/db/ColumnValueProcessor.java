package com.ralsadex.framework.db;

/**
 * 属性字段值转换器
 */
public interface ColumnValueProcessor {

    /**
     * 对属性字段值转换为数据库存储类型
     * @param value           属性字段值
     * @param valueType       属性字段类型
     * @param columnName      数据库表列名
     * @return
     */
    public <T> T processSet(T value, Class<?> valueType, String columnName);

    /**
     * 将数据库存储值转换为属性字段值
     * @param value           数据库存储值
     * @param valueType       属性字段类型
     * @param columnName      数据库表列名
     * @return
     */
    public <T> T processGet(T value, Class<?> valueType, String columnName);

}
