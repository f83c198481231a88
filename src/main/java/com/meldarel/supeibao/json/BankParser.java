/*
 * Turns the response's data array into a list of banks, keeping only entries that have both a bank
 * name and a bank code.
 */
package com.meldarel.supeibao.json;

import android.text.TextUtils;

import com.meldarel.supeibao.bean.Bank;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankParser extends JsonParser<JSONArray>{

    private List<Bank> banks;

    public BankParser(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parse(JSONArray jsonData) throws JSONException {
        // A fresh list is made on each call; it stays null when data is missing or is not an
        // array.
        banks = new ArrayList<Bank>();

        for (int i=0; i<jsonData.length(); i++) {
            Bank bank = new Bank();
            JSONObject jsonObject = (JSONObject) jsonData.get(i);

            bank.bank = jsonObject.optString("bank");
            bank.bankcode = jsonObject.optString("bankcode");

            // An entry with an empty or missing field, such as a bankcode of "", is dropped.
            if (!TextUtils.isEmpty(bank.bank) && !TextUtils.isEmpty(bank.bankcode)) {
                banks.add(bank);
            }
        }
    }

    public List<Bank> getBanks() {
        return banks;
    }
}
