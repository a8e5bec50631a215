package fr.valvaren.tools.demod;

public final class R {

	private R() {
	}

}
