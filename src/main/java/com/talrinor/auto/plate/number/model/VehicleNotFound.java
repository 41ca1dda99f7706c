/*
 * Checked exception with no fields or constructors of its own.
 */
package com.talrinor.auto.plate.number.model;

public final class VehicleNotFound extends Exception {

}
