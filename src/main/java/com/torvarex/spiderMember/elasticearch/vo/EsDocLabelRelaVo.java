/*
 * Holds one matched member's document id, mobile and nickname.
 */
package com.torvarex.spiderMember.elasticearch.vo;

import lombok.Data;

@Data
public class EsDocLabelRelaVo {
    private Long docId;
    private String mobile;
    private String nickName;
}
