package com.talrinor.auto.plate.number.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.net.ConnectException

class VehicleTest {

    @Test
    fun everyLookupsStepsFillBrandFuelAndPower() {
        // A lookup's result goes through determineBrand, determineFuelType and i18n.
        val v = Vehicle(description = "Tesla Model 3 150 CV", country = "fr")
            .determineBrand().determineCV().determineFuelType()
        assertEquals(Brand.TESLA, v.brand)
        assertEquals("\u00c9lectrique", v.fuelType)
        assertEquals("150 cv", v.powerCH)
        assertEquals("Tesla Model 3", v.description)
        // i18n strips accents before the bundle's keys are replaced.
        assertEquals("Essence / Diesel", Vehicle(country = "fr", fuelType = "essence / gazole").i18n().fuelType)
    }

    @Test
    fun brandByDescriptionFirstThenVinWithCountry() {
        // The description decides the brand even when the VIN would point elsewhere.
        assertEquals(Brand.RENAULT, Vehicle(description = "RENAULT CLIO", vin = "WBA123", country = "fr").determineBrand().brand)
        // The same VIN prefix gives Vauxhall in gb and Opel in de.
        assertEquals(Brand.VAUXHALL, Vehicle(vin = "W0L000", country = "gb").determineBrand().brand)
        assertEquals(Brand.OPEL, Vehicle(vin = "W0L000", country = "de").determineBrand().brand)
        assertNull(Vehicle(description = "nothing known", country = "fr").determineBrand().brand)
    }

    @Test
    fun additionalInfoFillsOnlyBlanksAndDropsPlaceholders() {
        val v = Vehicle(color = "red", errorMessages = "A", country = "it")
        // Only blanks are filled: "??" is dropped as a placeholder, and error messages are joined
        // with " | ".
        v.additionalInfo(Vehicle(color = "blue", motor = "??", co2 = "120", errorMessages = "B", country = "it"))
        assertEquals("red", v.color)
        assertNull(v.motor)
        assertEquals("120", v.co2)
        assertEquals("A | B", v.errorMessages)
    }

    @Test
    fun emptyVehicleIsNotFoundOrATimeout() {
        // A single non-blank field is enough to pass.
        Vehicle(country = "fr", color = "red").throwExceptionIfVehicleEmpty()
        try {
            // A two-character VIN and a blank colour still count as empty.
            Vehicle(country = "fr", vin = "AB", color = " ").throwExceptionIfVehicleEmpty()
            throw AssertionError("not thrown")
        } catch (expected: VehicleNotFound) {
        }
        try {
            // With the timeout flag, an empty vehicle raises ConnectException instead of
            // VehicleNotFound.
            Vehicle(country = "fr").throwExceptionIfVehicleEmpty(isExceptionTimeOut = true)
            throw AssertionError("not thrown")
        } catch (expected: ConnectException) {
        }
    }
}
