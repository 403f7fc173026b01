/*
 * Reads members from a tenant's Elasticsearch index through raw REST calls. Each query builds a
 * JSON body, sends it through post to /member_{tenant}{endpoint} and reads the reply with
 * fastjson. post returns null when the index does not exist, and each caller treats that as no
 * results. getUserPhoneNumbers uses a multi-get by id, getMemberModelByEs uses an exact term query
 * on the mobile, and search uses an ids query.
 */
package com.torvarex.spiderMember.elasticearch.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvarex.spiderMember.elasticearch.service.ESService;
import com.torvarex.spiderMember.elasticearch.vo.EsSearchVo;
import com.torvarex.spiderMember.member.entity.MemberModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.ResponseException;
import org.elasticsearch.client.RestClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ESServiceImpl implements ESService {
    private static final Logger log = LoggerFactory.getLogger(ESServiceImpl.class);

    @Autowired
    private RestClient restClient;

    public static String indexOf(String tenantid) {
        // Lower-cased because Elasticsearch index names must be lowercase: tenant ABC gives
        // member_abc. ESServiceAsync writes through this same name.
        return ("member_" + tenantid).toLowerCase();
    }

    @Override
    public List<JSONObject> getUserPhoneNumbers(String tenantid, String userIds) {
        List<JSONObject> list = new ArrayList<>();
        JSONObject body = new JSONObject(1);
        // Splits on commas, trims each part and drops blanks, so "1, 2,,3" gives ids 1, 2 and 3.
        body.put("ids", Arrays.stream(userIds.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList()));
        JSONObject reply = post("/_mget", tenantid, body);
        if (reply != null) {
            for (JSONObject doc : reply.getJSONArray("docs").toJavaList(JSONObject.class)) {
                // Ids with no document come back with found=false and are skipped, so the result
                // can be shorter than the input.
                if (doc.getBooleanValue("found")) {
                    JSONObject phone = new JSONObject(2);
                    // _id is a string in the reply and is parsed back into the numeric member id.
                    phone.put("userId", Long.valueOf(doc.getString("_id")));
                    phone.put("mobile", doc.getJSONObject("_source").getString("mobile"));
                    list.add(phone);
                }
            }
        }
        return list;
    }

    @Override
    public MemberModel getMemberModelByEs(String tenantid, MemberModel model) {
        // The body template fixes size at 1; the term value is filled in on the next line.
        JSONObject body = JSONObject.parseObject("{\"size\":1,\"query\":{\"term\":{\"mobile.keyword\":\"\"}}}");
        // The .keyword subfield matches the mobile exactly rather than as analysed text.
        body.getJSONObject("query").getJSONObject("term").put("mobile.keyword", model.getMobile());
        JSONArray hits = hits(post("/_search", tenantid, body));
        // If several members share the mobile, only the first hit is returned. No hit or no index
        // gives null.
        return hits.isEmpty() ? null : hits.getJSONObject(0).getJSONObject("_source").toJavaObject(MemberModel.class);
    }

    @Override
    public JSONObject search(EsSearchVo esSearchVo, String tenantId) {
        JSONObject body = JSONObject.parseObject("{\"query\":{\"ids\":{}}}");
        // size is set to the number of ids so every match comes back, since a search returns only
        // 10 hits by default.
        body.put("size", esSearchVo.getMemberIds().size());
        body.getJSONObject("query").getJSONObject("ids").put("values", esSearchVo.getMemberIds());
        JSONObject search = new JSONObject(1);
        JSONArray result = new JSONArray();
        for (Object hit : hits(post("/_search", tenantId, body))) {
            JSONObject source = ((JSONObject) hit).getJSONObject("_source");
            JSONObject item = new JSONObject(4);
            // The document id is parsed to Long, and the source field nickname is renamed
            // nickName.
            item.put("docId", ((JSONObject) hit).getLong("_id"));
            item.put("mobile", source.getString("mobile"));
            item.put("nickName", source.getString("nickname"));
            result.add(item);
        }
        // With no hits the result key is absent rather than an empty array, so callers must handle
        // a missing result.
        if (!result.isEmpty()) {
            search.put("result", result);
        }
        return search;
    }

    private JSONArray hits(JSONObject reply) {
        // A null reply (no index) becomes an empty array, so callers can iterate without a null
        // check.
        return reply == null ? new JSONArray() : reply.getJSONObject("hits").getJSONArray("hits");
    }

    /**
     * 索引不存在时返回 null
     */
    private JSONObject post(String endpoint, String tenantid, JSONObject body) {
        Request request = new Request("POST", "/" + indexOf(tenantid) + endpoint);
        request.setJsonEntity(body.toJSONString());
        try {
            return JSONObject.parseObject(EntityUtils.toString(restClient.performRequest(request).getEntity()));
        } catch (ResponseException e) {
            // A 404 here means the tenant's index does not exist. Any other error status is
            // rethrown.
            if (e.getResponse().getStatusLine().getStatusCode() == 404) {
                return null;
            }
            throw new IllegalStateException(e);
        } catch (IOException e) {
            log.error("es 查询失败", e);
            // IO failures are logged and rethrown unchecked, so the public methods throw rather
            // than return empty.
            throw new IllegalStateException(e);
        }
    }
}
