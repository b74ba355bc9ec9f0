/*
 * Mutable holder for a car brand: a display name, an int icon identifier and an int brand id. All
 * three are set in the constructor, and each can be read and replaced through its own getter and
 * setter.
 */
package com.tornefen.magazinpieseauto;

public class MarcaAuto {

    private String numeMarca;
    private int idIconMarca;
    private int idMarca;

    public MarcaAuto (String numeMarca, int idIconMarca, int idMarca){

        this.numeMarca=numeMarca;
        this.idIconMarca=idIconMarca;
        this.idMarca=idMarca;
    }

    public String getNumeMarca() {
        return numeMarca;
    }

    public void setNumeMarca(String numeMarca) {
        this.numeMarca = numeMarca;
    }

    public int getIdIconMarca() {
        return idIconMarca;
    }

    public void setIdIconMarca(int idIconMarca) {
        this.idIconMarca = idIconMarca;
    }

    public int getIdMarca() {
        return idMarca;
    }

    public void setIdMarca(int id_Marca) {
        this.idMarca = id_Marca;
    }
}
