package util.xls;

import java.io.File;
import java.util.Hashtable;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Clase para manejar un fichero excel.
 */
public class XLSManager {

    /**
     * Workbook
     */
    private Workbook excel;

    /**
     * Hoja de trabajo dentro del fichero excel
     */
    private Sheet hojaExcel;
    
    /**
     * Fila actual para el XLSManager data driven test
     */
    private int filaActual;
    
    /**
     * Caracteres para mapear con las columnas
     */
    private String mapeo = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    
    /**
     * Mapa que almacena el nombre de las columnas
     */
    private Hashtable<String, String> mapaNombresColumnas;
    
    /**
     * Fichero excel
     */
    private String ficheroExcel;

    /**
     * Constructor que inicializa el fichero excel y la hoja de trabajo.
     * 
     * @param ficheroExcel
     *            Path completo del fichero excel
     * @param hoja
     *            numero de la hoja dentro del libro
     * @throws Exception
     *             pueden producirse varios tipos de excepciones entre ellas,
     *             IOException y StringIndexOutOfBoundsException
     */
    public XLSManager(String ficheroExcel,
                      int hoja) throws Exception {
        // Loads the workbook and maps each row-0 header text to its column letter, so data can be
        // read by column name.
        excel = Workbook.getWorkbook(new File(ficheroExcel));
        hojaExcel = excel.getSheet(hoja);
        this.ficheroExcel = ficheroExcel;
        this.mapaNombresColumnas = new Hashtable<String, String>();
        String key = "";
        String value = "";
        for (int j = 0; j < hojaExcel.getColumns(); j++) {
            // Column letters go one letter for the first 26 columns, then two letters: j=26 gives
            // "AA" and j=27 gives "AB" (26/26-1=0 is 'A', 27%26=1 is 'B').
            if (j < mapeo.length())
                value = "" + mapeo.charAt(j % mapeo.length());
            else
                value =
                        "" + mapeo.charAt((j / mapeo.length()) - 1) + mapeo.charAt(j % mapeo.length());
            // If two headers have the same text, the later column replaces the earlier one in the
            // map.
            key = hojaExcel.getCell(j, 0).getContents();
            mapaNombresColumnas.put(key, value);
        }
        // Excel row 2, the first row after the header.
        filaActual = 2;
    }

    /**
     * Constructor que inicializa el fichero excel y la hoja de trabajo.
     * 
     * @param ficheroExcel
     *            Path completo del fichero excel
     * @param hoja
     *            nombre de la hoja dentro del libro
     * @throws Exception
     *             pueden producirse entre ellas, IOException y
     *             ArrayIndexOutOfBoundsException
     */
    public XLSManager(String ficheroExcel,
                      String hoja) throws Exception {
        excel = Workbook.getWorkbook(new File(ficheroExcel));
        hojaExcel = excel.getSheet(hoja);
        this.ficheroExcel = ficheroExcel;
        this.mapaNombresColumnas = new Hashtable<String, String>();
        String key = "";
        String value = "";
        for (int j = 0; j < hojaExcel.getColumns(); j++) {
            if (j < mapeo.length())
                value = "" + mapeo.charAt(j % mapeo.length());
            else
                value =
                        "" + mapeo.charAt((j / mapeo.length()) - 1) + mapeo.charAt(j % mapeo.length());
            key = hojaExcel.getCell(j, 0).getContents();
            mapaNombresColumnas.put(key, value);
        }
        filaActual = 2;
    }
    
    
    

    /**
     * Setter de la fila actual de datos.
     * 
     * @param filaActual
     *            Número de fila
     * @throws Exception
     *             disparada al hacer referencia a una situación errónea(La fila
     *             se utiliza para el dataDriverTest).
     */
    public void setFilaActual(int filaActual) throws Exception {
        // Data row n maps to Excel row n+1, since row 1 holds the header; values below 1 are
        // ignored and the current row stays the same.
        if (filaActual >= 1)
            this.filaActual = filaActual + 1;
    }

    /**
     * Obtiene el número de filas.
     * 
     * @return Número de filas.
     * @throws Exception
     *             pueden producirse entre ellas, NullPointerExeption
     */
    public int getNumFilas() throws Exception {
        // Leaves out the header row.
        return this.hojaExcel.getRows() - 1;
    }

    /**
     * Obtiene el número de columnas.
     * 
     * @return Número de columnas.
     * @throws Exception
     *             pueden producirse una ArrayIndexOutOfBoundsException entre
     *             ellas.
     */
    public int getNumColumnas() throws Exception {
        return this.hojaExcel.getColumns();
    }

    /**
     * Obtiene el contenido de una celda.
     * 
     * @param fila
     *            La fila de la celda a obtener.
     * @param columna
     *            La columna de la celda a obtener.
     * @return El contenido de la celda
     * @throws Exception
     *             pueden producirse entre ellas, ArrayIndexOutOfBundsException y
     *             NullPointerException
     */
    public String getCellData(int fila,
                              int columna) throws Exception {
        // jxl takes the column first, and both indexes start at 0.
        Cell celda = hojaExcel.getCell(columna, fila);
        return celda.getContents();
    }
    
    /**
     * Obtiene el contenido de una celda mediante el indice de columna de la fila actual(para el DataDrivenTest).
     * 
     * @param columna
     *            La columna de la celda a obtener.
     * @return El contenido de la celda
     * @throws Exception
     *             pueden producirse entre ellas, ArrayIndexOutOfBundsException y
     *             NullPointerException
     */
    public String getCellData(int columna) throws Exception {
        // filaActual sigue la numeración de Excel (desde 1); getCell usa índices desde 0
        Cell celda = hojaExcel.getCell(columna, this.filaActual - 1);
        return celda.getContents();
    }

    /**
     * Obtiene el contenido de una celda mediante su nombre(para el DataDrivenTest).
     * 
     * @param etiqueta
     *            Nombre de de la celda a obtener(ej. "Name","Surname")
     * @return El contenido de la celda
     * @throws Exception
     *             pueden producirse entre ellas, ArrayIndexOutOfBundsException y
     *             NullPointerException
     */
    public String getCellData(String etiqueta) throws Exception {
        // Builds an Excel-style reference from the mapped letter and the 1-based current row, e.g.
        // "B" and 3 give "B3".
        Cell celda = hojaExcel.getCell(mapaNombresColumnas.get(etiqueta) + this.filaActual);
        // Unlike the index-based getters, this one strips surrounding whitespace.
        return celda.getContents().trim();
    }

    /**
     * Inserta el valor especificado en la celda.
     * 
     * @param fila
     *            La fila de la celda donde se almacenará el valor
     * @param columna
     *            La columna de la celda donde se almacenará el valor
     * @param dato
     *            El valor de la celda
     * @throws Exception
     *             pueden producirse entre ellas, IOException
     */
    public void setCellData(int fila,
                            int columna,
                            String dato) throws Exception {
        // Reopens the file from disk and writes a full copy back over it on every call, so each
        // cell written costs a full read and write of the file.
        Workbook wb = Workbook.getWorkbook(new File(ficheroExcel));
        WritableWorkbook copy = Workbook.createWorkbook(new File(ficheroExcel), wb);
        // Always writes to the first sheet, whichever sheet the constructor opened. The sheet held
        // by this object is never reloaded, so reads keep returning the values loaded at
        // construction.
        WritableSheet sheet = copy.getSheet(0);
        // Fila and columna start at 0 here, unlike filaActual.
        Label label = new Label(columna, fila, dato);
        sheet.addCell(label);
        copy.write();
        copy.close();
        wb.close();
    }
    
    
    /**
     * Inserta el valor especificado en la celda de la segunda hoja.
     * 
     * @param fila
     *            La fila de la celda donde se almacenará el valor
     * @param columna
     *            La columna de la celda donde se almacenará el valor
     * @param dato
     *            El valor de la celda
     * @throws Exception
     *             pueden producirse entre ellas, IOException
     */
    public void setCellDataSegundaHoja(int fila,
                                       int columna,
                                       String dato) throws Exception {
        Workbook wb = Workbook.getWorkbook(new File(ficheroExcel));
        WritableWorkbook copy = Workbook.createWorkbook(new File(ficheroExcel), wb);
        // Same as setCellData, but writes to the second sheet (index 1).
        WritableSheet sheet = copy.getSheet(1);
        Label label = new Label(columna, fila, dato);
        sheet.addCell(label);
        copy.write();
        copy.close();
        wb.close();
    }

    /**
     * Inserta el valor especificado en la columna SCRIPT de la fila indicada.
     * 
     * @param fila
     *            La fila de la celda donde se almacenará el valor
     * @param script
     *            El valor de la celda
     * @throws Exception
     *             pueden producirse entre ellas, IOException
     */
    public void setScript(int fila,
                          String script) throws Exception {
        // Index 1 is column B.
        setCellData(fila, 1, script);
    }

    /**
     * Inserta el valor especificado en la columna DATO de la fila indicada.
     * 
     * @param fila
     *            La fila de la celda donde se almacenará el valor
     * @param dato
     *            El valor de la celda
     * @throws Exception
     *             pueden producirse entre ellas, IOException
     */
    public void setDato(int fila,
                        String dato) throws Exception {
        // Index 2 is column C.
        setCellData(fila, 2, dato);
    }

    /**
     * Inserta el valor especificado en la columna ID_PLANIFICACION de la fila indicada.
     * 
     * @param fila
     *            La fila de la celda donde se almacenará el valor
     * @param idPlanificacion
     *            El valor de la celda
     * @throws Exception
     *             pueden producirse entre ellas, IOException
     */
    public void setIdPlanificacion(int fila,
                                   String idPlanificacion) throws Exception {
        // Index 0 is column A.
        setCellData(fila, 0, idPlanificacion);
    }

    /**
     * Inserta el valor especificado en la columna NOMBRE_DATO de la fila indicada.
     * 
     * @param fila
     *            La fila de la celda donde se almacenará el valor
     * @param nombreDato
     *            El valor de la celda
     * @throws Exception
     *             pueden producirse entre ellas, IOException
     */
    public void setNombreDato(int fila,
                              String nombreDato) throws Exception {
        // Index 3 is column D.
        setCellData(fila, 3, nombreDato);
    }
}
