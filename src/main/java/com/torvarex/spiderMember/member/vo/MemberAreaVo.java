/*
 * Area node for responses; children holds nested nodes, so areas can be returned as a tree under
 * their parents.
 */
package com.torvarex.spiderMember.member.vo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class MemberAreaVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private Long parentId;
    private Integer levelType;
    private List<MemberAreaVo> children;
}
