/*
 * Response envelope with data, a status code and a description. Success depends only on the code
 * being 0000; the factory methods fill in either 0000 or 0001.
 */
package com.torvarex.spiderMember.common.result;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 统一返回结果, code "0000" 表示成功
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ResultDTO {
    public static final String SUCCESS_CODE = "0000";
    public static final String FAIL_CODE = "0001";

    private Object data;
    private String code;
    private String description;

    public boolean isSuccess() {
        return SUCCESS_CODE.equals(code);
    }

    public static ResultDTO success() {
        return new ResultDTO(null, SUCCESS_CODE, "操作成功");
    }

    public static ResultDTO success(Object data) {
        return new ResultDTO(data, SUCCESS_CODE, "操作成功");
    }

    /**
     * A String argument picks this overload over success(Object), so a string meant as data must
     * go through the two-argument form.
     */
    public static ResultDTO success(String description) {
        return new ResultDTO(null, SUCCESS_CODE, description);
    }

    public static ResultDTO success(String description, Object data) {
        return new ResultDTO(data, SUCCESS_CODE, description);
    }

    public static ResultDTO fail(String description) {
        return new ResultDTO(null, FAIL_CODE, description);
    }
}
