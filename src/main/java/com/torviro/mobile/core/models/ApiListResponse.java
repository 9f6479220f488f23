package com.torviro.mobile.core.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * result为列表的接口返回
 *
 * @param <T> 列表元素的类型
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiListResponse<T> extends ApiResponse<List<T>> {
}
