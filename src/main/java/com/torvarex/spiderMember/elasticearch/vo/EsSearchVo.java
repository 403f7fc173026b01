/*
 * Member ids to look up; because this is a Set, duplicates are gone before the query.
 */
package com.torvarex.spiderMember.elasticearch.vo;

import java.util.Set;

import lombok.Data;

@Data
public class EsSearchVo {
    private Set<Long> memberIds;
}
