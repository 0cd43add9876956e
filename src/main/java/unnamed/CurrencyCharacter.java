package unnamed;

/**
 * The characters the reader's display can show beside an amount: the letters A-Z and four
 * currency signs.
 */
public enum CurrencyCharacter {
    /**
     * CurrencyCharacterCodes turns each one-letter name into its ASCII byte, so these names must
     * stay one character long.
     */
    A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X, Y, Z,
    DOLLAR, EURO, POUND, YEN
}
