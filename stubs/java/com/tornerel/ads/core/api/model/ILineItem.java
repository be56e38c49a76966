/*
 * Stand-in for the TorneRel ads SDK's line item (one ad source set up for an ad unit) and the
 * network, ad type and ad unit it names.
 */
package com.tornerel.ads.core.api.model;

public interface ILineItem {

    float getEcpm();

    Network getNetwork();

    String getNetworkAdUnitId();

    AdType getAdType();

    AdUnit getAdUnit();

    final class Network {
        private final int networkId;
        private final String networkName;

        public Network(int networkId, String networkName) {
            this.networkId = networkId;
            this.networkName = networkName;
        }

        public int getNetworkId() {
            return networkId;
        }

        public String getNetworkName() {
            return networkName;
        }
    }

    final class AdType {
        private final int type;
        private final String name;

        public AdType(int type, String name) {
            this.type = type;
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }
    }

    final class AdUnit {
        private final String id;

        public AdUnit(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
