/*
 * Declares no fields of its own; an instance carries only the inherited token.
 */
package com.privofen.game.network.model;

public class DiscountModel extends BaseModel {
    private static final long serialVersionUID = 1L;
}
