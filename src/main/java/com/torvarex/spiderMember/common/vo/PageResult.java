/*
 * Holds one page of items plus the total count across all pages.
 */
package com.torvarex.spiderMember.common.vo;

import java.util.List;

import lombok.Data;

@Data
public class PageResult<T> {
    private List<T> list;
    private long total;
}
