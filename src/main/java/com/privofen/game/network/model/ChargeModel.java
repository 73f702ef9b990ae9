package com.privofen.game.network.model;

/**
 * data.charge of a charge reply: the charge JSON as a String, handed on to Pay.createPayment.
 */
public class ChargeModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    private String charge;

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }
}
