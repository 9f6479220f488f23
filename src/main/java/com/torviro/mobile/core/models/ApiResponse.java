/*
 * Generic envelope that Jackson fills from a response body through the setters. result takes its
 * concrete type from the TypeReference used for parsing, or from a subclass such as
 * ApiListResponse, and unknown top-level fields are dropped.
 */
package com.torviro.mobile.core.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 接口返回的统一格式: {"code": "200", "message": "...", "result": ...}
 *
 * @param <T> result的类型
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiResponse<T> {

    /**
     * 返回码，"200"为成功，"401"为token过期
     */
    private String code;

    /**
     * 提示信息
     */
    private String message;

    /**
     * 返回数据
     */
    private T result;

    /**
     * Jackson needs this no-argument constructor to create the object before calling the setters.
     */
    public ApiResponse() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
