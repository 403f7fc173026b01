package com.torvarex.spiderMember.util;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.torvarex.spiderMember.common.vo.PageQuery;
import com.torvarex.spiderMember.common.vo.PageResult;

public class PageUtil {

    public static <T> Page<T> mapQuery(PageQuery pageQuery) {
        return new Page<>(pageQuery.getPageNumber(), pageQuery.getPageSize());
    }

    public static <T> PageResult<T> mapResult(Page<T> page) {
        PageResult<T> result = new PageResult<>();
        result.setList(page.getRecords());
        result.setTotal(page.getTotal());
        return result;
    }
}
