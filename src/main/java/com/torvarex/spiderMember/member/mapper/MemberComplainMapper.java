/*
 * Adds a paged, filtered appeal search to the base CRUD mapper. Each filter in the script applies
 * only when its field on the model is set, and the string fields must also be non-empty.
 */
package com.torvarex.spiderMember.member.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.torvarex.spiderMember.member.entity.MemberComplain;
import com.torvarex.spiderMember.member.entity.MemberComplainModel;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface MemberComplainMapper extends BaseMapper<MemberComplain> {

    /**
     * 按条件分页查询申诉，最新的在前
     */
    @Select("<script>select * from member_complain <where>"
            + "<if test='m.memberId != null'> and member_id = #{m.memberId}</if>"
            + "<if test='m.mobile != null and m.mobile != \"\"'> and mobile = #{m.mobile}</if>"
            + "<if test='m.openid != null and m.openid != \"\"'> and openid = #{m.openid}</if>"
            + "<if test='m.complainType != null'> and complain_type = #{m.complainType}</if>"
            + "<if test='m.state != null'> and state = #{m.state}</if>"
            + "</where> order by complain_time desc, id desc</script>")
    Page<MemberComplainModel> selectPageById(Page<MemberComplainModel> page, @Param("m") MemberComplainModel model);
}
