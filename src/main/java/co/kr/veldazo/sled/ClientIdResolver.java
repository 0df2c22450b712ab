package co.kr.veldazo.sled;

/** Maps the client id an app opens the reader with to the client state: 1 named, 0 none. */
class ClientIdResolver {
    static int resolve(String clientId) {
        return clientId == null || clientId.trim().isEmpty() ? 0 : 1;
    }
}
