/*
 * Coarse categories assigned to each VehicleType constant.
 */
package com.talrinor.auto.plate.number.model;

public enum VehicleKlass {
  AUTO,
  BUS,
  TRUCK,
  AGRICULTURAL,
  QUAD,
  MOTO,
  MOBI,
  UNK
}
