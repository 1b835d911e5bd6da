package com.elretro.shouyouxia.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of the wallet ledger, read from the list under "transactions". total is signed: above
 * 0 is income. createTime is in epoch milliseconds.
 */
public class Transaction {
    @JsonIgnore
    private static final String TransactionsJsonTag = "transactions";

    private String orderType;
    private String payWay;
    private float total;
    private float discount;
    private long createTime;

    public String getOrderType() {
        return orderType;
    }

    public String getPayWay() {
        return payWay;
    }

    public float getTotal() {
        return total;
    }

    public float getDiscount() {
        return discount;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Returns an empty list when the reply cannot be read.
     */
    @JsonIgnore
    public static List<Transaction> parseTransactionObject(String data) {
        List<Transaction> transactions = new ArrayList<Transaction>();
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode transactionsJsonNode = objectMapper.readTree(data).get(TransactionsJsonTag);
            JavaType type = objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, Transaction.class);
            transactions = objectMapper.readValue(transactionsJsonNode.toString(), type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return transactions;
    }
}
