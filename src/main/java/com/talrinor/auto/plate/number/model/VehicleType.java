/*
 * Classifies vehicle-type codes into constants that each carry the codes they accept, a coarse
 * VehicleKlass and a display label. Companion.fromFrJ1 turns a raw code into a constant by
 * scanning in declaration order. isMoto and isScooter derive their answers solely from the
 * VehicleKlass.
 */
package com.talrinor.auto.plate.number.model;

import kotlin.collections.ArraysKt;

public enum VehicleType {

  AUTO_GENERIC(new String[] { "zzzz" }, VehicleKlass.AUTO, "Auto"),
  MOTO_GENERIC(new String[] { "xxxx" }, VehicleKlass.MOTO, "Moto"),
  VP(new String[] { "VP" }, VehicleKlass.AUTO, "Véhicule de tourisme"),
  /**
   * Three different codes resolve to this one constant, so fromFrJ1("VTSU") and fromFrJ1("VP")
   * give different types.
   */
  CTTE(new String[] { "CTTE", "Deriv-VP", "VTSU" }, VehicleKlass.AUTO, "Véhicule utilitaire / société"),
  CAM(new String[] { "CAM" }, VehicleKlass.TRUCK, "Camion > 3,5t"),
  TCP(new String[] { "TCP" }, VehicleKlass.BUS, "Bus > 3,5t"),
  TRR(new String[] { "TRR" }, VehicleKlass.AGRICULTURAL, "Tracteur Routier > 3,5t"),
  MOTO_FR(new String[] { "MTL", "MTT1", "MTTE", "MTT2" }, VehicleKlass.MOTO, "Moto"),
  SCOOTER(new String[] { "CL" }, VehicleKlass.MOBI, "Vélomoteur et Cyclomoteur <= 50cm3"),
  QM(new String[] { "QM" }, VehicleKlass.QUAD, "Quadricycles à moteur: quad, voiturette"), 
  TRA(new String[] { "TRA" }, VehicleKlass.AGRICULTURAL, "Engin agricole TRA"), 
  QUAD(new String[] { "QUAD" }, VehicleKlass.AGRICULTURAL, "Engin agricole Quad"),
  MAGA(new String[] { "MAGA" }, VehicleKlass.AGRICULTURAL, "Engin agricole MAGA"), 
  REM(new String[] { "REM" }, VehicleKlass.UNK, "Remorque"),
  SREM(new String[] { "SREM" }, VehicleKlass.TRUCK, "Semi-remorque"),
  RESP(new String[] { "RESP" }, VehicleKlass.TRUCK, "Caravane"),
  TM(new String[] { "TM" }, VehicleKlass.MOTO, "Tricycles à moteur"),
  VOITURETTE(new String[]{ "voiturette" }, VehicleKlass.AUTO, "Voiturette carrossé à 3 roues"),
  CYCL(new String[]{ "CYCL" }, VehicleKlass.UNK, "Cyclomoteur carrossé à 3 roues"),
  VASP(new String[]{ "VASP" }, VehicleKlass.AUTO, "Véhicule spécialisé"),
  ;

  public static final Companion Companion = new Companion();

  /**
   * Codes accepted by fromFrJ1; matching is exact and case-sensitive.
   */
  public final String[] frTypes;
  public final VehicleKlass klass;
  public final String label;

  VehicleType(String[] frTypes, VehicleKlass klass, String label) {
    this.frTypes = frTypes;
    this.klass = klass;
    this.label = label;
  }

  public final VehicleKlass getKlass() {
    return klass;
  }

  public final String getLabel() {
    return label;
  }

  /**
   * True for MOTO_GENERIC, MOTO_FR and TM; SCOOTER has klass MOBI and reports false here.
   */
  public final boolean isMoto() {
    return klass == VehicleKlass.MOTO;
  }

  public final boolean isScooter() {
    return klass == VehicleKlass.MOBI;
  }

  public static final class Companion {

    public Companion() {
    }

    /**
     * Returns the first constant whose code list contains genre by equals, such as "MTT1" giving
     * MOTO_FR. It returns null for an unknown code, a different case or a null genre, since no
     * list holds null.
     */
    public final VehicleType fromFrJ1(String genre) {
      VehicleType[] values = values();
      
      for (VehicleType type : values) {
        if (ArraysKt.contains(type.frTypes, genre)) {
          return type;
        }
      }
  
      return null;
    }
  }
}
