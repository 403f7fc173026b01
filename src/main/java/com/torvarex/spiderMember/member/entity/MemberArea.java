/*
 * Maps an area node; parentId links it to its parent, and the id has no explicit generation type,
 * unlike most entities here.
 */
package com.torvarex.spiderMember.member.entity;

import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;

import lombok.Data;

/**
 * 行政区域表
 */
@Data
public class MemberArea implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId
    private Long id;
    private String name;
    private Long parentId;
    // 1 省 2 市 3 区县
    private Integer levelType;
}
