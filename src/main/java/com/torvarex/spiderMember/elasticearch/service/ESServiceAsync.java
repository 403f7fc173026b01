/*
 * Writes a member's full model into the tenant's Elasticsearch index on the taskExecutor pool,
 * with the member id as the document id, so the caller does not wait on the search cluster.
 */
package com.torvarex.spiderMember.elasticearch.service;

import com.alibaba.fastjson.JSON;
import com.torvarex.spiderMember.elasticearch.service.impl.ESServiceImpl;
import com.torvarex.spiderMember.member.entity.MemberModel;

import java.io.IOException;

import org.elasticsearch.client.Request;
import org.elasticsearch.client.RestClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * 异步同步会员到 es
 */
@Service
public class ESServiceAsync {
    private static final Logger log = LoggerFactory.getLogger(ESServiceAsync.class);

    @Autowired
    private RestClient restClient;

    @Async("taskExecutor")
    public void memberUpdatetoESASync(MemberModel memberModel, String tenantid) {
        // PUT to _doc/{id} creates the document or replaces it whole, so any field missing from
        // the serialized JSON is removed from the stored document.
        Request request = new Request("PUT", "/" + ESServiceImpl.indexOf(tenantid) + "/_doc/" + memberModel.getId());
        // refresh=true makes the change visible to searches as soon as the call returns, at the
        // cost of one refresh per write.
        request.addParameter("refresh", "true");
        request.setJsonEntity(JSON.toJSONString(memberModel));
        try {
            restClient.performRequest(request);
        } catch (IOException e) {
            log.error("会员同步es失败, id:" + memberModel.getId(), e);
        }
    }
}
