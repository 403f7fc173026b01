/*
 * Paging request parameters; both are boxed and may be null.
 */
package com.torvarex.spiderMember.common.vo;

import lombok.Data;

@Data
public class PageQuery {
    private Integer pageNumber;
    private Integer pageSize;
}
