package ar.cyvevex.export.core

/**
 * Traduce el nombre de paquete de origen del registro al nombre que el
 * usuario reconoce.
 *
 * Como la lista no es exhaustiva, el fallback devuelve el paquete CRUDO en vez
 * de inventar un nombre: un origen sin traducción se muestra tal cual
 * ("com.algo.nuevo") para que el usuario sepa de dónde viene el dato.
 */
object Fuentes {

    /**
     * Keys must match the package name exactly and case-sensitively. Several packages share a
     * display name, so a name cannot be mapped back to a single package. An unlisted package is
     * shown raw.
     */
    private val CONOCIDAS: Map<String, String> = mapOf(
        // Xiaomi / HUAMI
        "com.mi.health" to "Mi Fitness",
        "com.xiaomi.wearable" to "Mi Fitness",
        "com.xiaomi.hm.health" to "Zepp Life (Mi Band)",
        "com.huami.watch.hmwatchmanager" to "Zepp (Amazfit)",

        // Samsung
        "com.samsung.android.shealth" to "Samsung Health",
        "com.sec.android.app.shealth" to "Samsung Health",

        // Garmin
        "com.garmin.android.apps.connectmobile" to "Garmin Connect",

        // Google
        "com.google.android.apps.fitness" to "Google Fit",

        // Otros fabricantes habituales
        "com.fitbit.FitbitMobile" to "Fitbit",
        "com.polar.polarflow" to "Polar Flow",
        "com.withings.wiscale2" to "Withings",

        // La propia agregadora
        "com.google.android.apps.healthdata" to "Health Connect",
    )

    /** Nombre legible, o el paquete crudo si no está en el mapa. */
    fun nombreLegible(paquete: String): String = CONOCIDAS[paquete] ?: paquete
}
