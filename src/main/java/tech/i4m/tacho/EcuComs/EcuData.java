/*
 * Holds one immutable snapshot of ECU readings and settings, as produced by EcuDataFactory from a
 * single reply. Instances are made only through the nested Builder, whose build copies the
 * builder's current values into a new object. The builder can go on being changed and built again
 * without affecting objects already built. A value never set on the builder keeps the Java default
 * of 0, false or null. A reply missing a key therefore reads as zero, false or null rather than as
 * absent.
 */
package tech.i4m.tacho.EcuComs;

public class EcuData {

    /**
     * In metres, decoded by EcuDataFactory from hundredths.
     */
    private final double swathWidthInMetres;
    private final double hectares;
    /**
     * The raw period reported by the wheel sensor; no conversion is applied.
     */
    private final int wheelSensorPeriodInMicroseconds;
    private final String hardwareVersion;
    /**
     * The raw spinner period. EcuDataFactory turns a value of 0 into 0 rpm.
     */
    private final int spinnerSensorPeriodInMicroseconds;
    /**
     * Derived from the spinner period by EcuDataFactory, capped at 5000 and rounded to a multiple
     * of ten.
     */
    private final int spinnerRpmRoundedToNearestTen;
    /**
     * As set by EcuDataFactory, true when the reported bin sensor level is 0.
     */
    private final boolean isHopperEmpty;
    /**
     * As set by EcuDataFactory, true only when the reported installed flag is exactly 1.
     */
    private final boolean isHopperSensorInstalled;
    private final String softwareVersion;
    /**
     * Decoded from hundredths, like the swath width.
     */
    private final double wheelSensorPulsesPerMetre;

    /**
     * Private, so every instance comes from Builder.build.
     */
    private EcuData(
            Builder builder
    ) {
        this.hardwareVersion = builder.hardwareVersion;
        this.hectares = builder.hectares;
        this.isHopperEmpty = builder.isHopperEmpty;
        this.isHopperSensorInstalled = builder.isHopperSensorInstalled;
        this.softwareVersion = builder.softwareVersion;
        this.spinnerRpmRoundedToNearestTen = builder.spinnerRpmRoundedToNearestTen;
        this.spinnerSensorPeriodInMicroseconds = builder.spinnerSensorPeriodInMicroseconds;
        this.swathWidthInMetres = builder.swathWidthInMetres;
        this.wheelSensorPeriodInMicroseconds = builder.wheelSensorPeriodInMicroseconds;
        this.wheelSensorPulsesPerMetre = builder.wheelSensorPulsesPerMetre;
    }

    public boolean isHopperEmpty() {
        return isHopperEmpty;
    }

    public boolean isHopperSensorInstalled() {
        return isHopperSensorInstalled;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public double getHectares() {
        return hectares;
    }

    public int getSpinnerRpmRoundedToNearestTen() {
        return spinnerRpmRoundedToNearestTen;
    }

    public int getSpinnerSensorPeriodInMicroseconds() {
        return spinnerSensorPeriodInMicroseconds;
    }

    public double getSwathWidthInMetres() {
        return swathWidthInMetres;
    }

    public int getWheelSensorPeriodInMicroseconds() {
        return wheelSensorPeriodInMicroseconds;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public double getWheelSensorPulsesPerMetre() {
        return wheelSensorPulsesPerMetre;
    }

    /**
     * Each setter returns the builder so calls can be chained. There is no validation and no
     * required field, so build succeeds whatever has or has not been set.
     */
    public static class Builder {

        private double swathWidthInMetres;
        private double hectares;
        private String hardwareVersion;
        private boolean isHopperSensorInstalled;
        private boolean isHopperEmpty;
        private int spinnerSensorPeriodInMicroseconds;
        private int spinnerRpmRoundedToNearestTen;
        private int wheelSensorPeriodInMicroseconds;
        private String softwareVersion;
        private double wheelSensorPulsesPerMetre;

        public Builder setHopperSensorInstalled(boolean isBinSensorInstalled) {
            this.isHopperSensorInstalled = isBinSensorInstalled;
            return this;
        }

        public Builder setIsHopperEmpty(boolean isHopperEmpty) {
            this.isHopperEmpty = isHopperEmpty;
            return this;
        }

        public Builder setHardwareVersion(String hardwareVersion) {
            this.hardwareVersion = hardwareVersion;
            return this;
        }

        public Builder setHectares(double hectares) {
            this.hectares = hectares;
            return this;
        }

        public Builder setSpinnerSensorPeriodInMicroseconds(
                int spinnerSensorPeriodInMicroseconds
        ) {
            this.spinnerSensorPeriodInMicroseconds = spinnerSensorPeriodInMicroseconds;
            return this;
        }

        public Builder setSpinnerRpmRoundedToNearestTen(int spinnerRpmRoundedToNearestTen) {
            this.spinnerRpmRoundedToNearestTen = spinnerRpmRoundedToNearestTen;
            return this;
        }

        public Builder setSwathWidthInMetres(double swathWidthInMetres) {
            this.swathWidthInMetres = swathWidthInMetres;
            return this;
        }

        public Builder setWheelSensorPeriodInMicroseconds(int wheelSensorPeriodInMicroseconds) {
            this.wheelSensorPeriodInMicroseconds = wheelSensorPeriodInMicroseconds;
            return this;
        }

        public Builder setSoftwareVersion(String softwareVersion) {
            this.softwareVersion = softwareVersion;
            return this;
        }

        public Builder setWheelSensorPulsesPerMetre(double wheelSensorPulsesPerMetre) {
            this.wheelSensorPulsesPerMetre = wheelSensorPulsesPerMetre;
            return this;
        }

        /**
         * Can be called more than once; each call yields a separate object holding the values set
         * so far.
         */
        public EcuData build() {
            return new EcuData(this);
        }
    }
}
