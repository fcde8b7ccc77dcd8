/*
 * Defines a fixed table of integer values as public static fields: the ID_* ints and the arrays
 * ids0 to ids10 get literal values in the static initializer, and the fields after that block copy
 * identifiers from R.id and R.menu. The class has no logic of its own and only stores values. No
 * field is final, so any code can overwrite a value for the whole process. When the class is first
 * initialized, Java runs the static block and then the later field initializers in source order,
 * so each value is set before code outside the class can read it. Many ID_* fields share a number,
 * so a value cannot be mapped back to a single field name.
 */
package unnamed;

/**
 * Abstract only so it cannot be instantiated: it declares no constructor, no instance members and
 * no abstract methods, so every use goes through its static fields.
 */
public abstract class ResourceIds
{
    /**
     * Every ID_* field holds 0, the JVM default, until the static block assigns it. For group A
     * that block gives ID_A 30, ID_A0 101, ID_A1 48, ID_A2 100, ID_A3 57, ID_A4 7 and ID_A5 53,
     * and the later groups are easiest to read column by column against these.
     */
    public static int ID_A;
    public static int ID_A0;
    public static int ID_A1;
    public static int ID_A2;
    public static int ID_A3;
    public static int ID_A4;
    public static int ID_A5;
    /**
     * Group B sits one above group A in every column: ID_B 31, ID_B0 102, ID_B1 49, ID_B2 101,
     * ID_B3 58, ID_B4 8, ID_B5 54. Because of that shift, ID_B2 equals ID_A0 at 101, which shows
     * that equal values say nothing about which field they came from.
     */
    public static int ID_B;
    public static int ID_B0;
    public static int ID_B1;
    public static int ID_B2;
    public static int ID_B3;
    public static int ID_B4;
    public static int ID_B5;
    /**
     * The one-step rise from B to C breaks in the suffix-0 column: ID_C0 is 104, skipping 103,
     * while ID_C2 is 102. The gap between a group's suffix-0 and suffix-2 values therefore grows
     * from 1 in groups A and B to 2 here.
     */
    public static int ID_C;
    public static int ID_C0;
    public static int ID_C1;
    public static int ID_C2;
    public static int ID_C3;
    public static int ID_C4;
    public static int ID_C5;
    /**
     * ID_D3 is 60, the same number held by ID_E5, ID_L and ID_M1, so any lookup keyed by value has
     * to allow several fields per number.
     */
    public static int ID_D;
    public static int ID_D0;
    public static int ID_D1;
    public static int ID_D2;
    public static int ID_D3;
    public static int ID_D4;
    public static int ID_D5;
    /**
     * ID_E is 35, not 34, which breaks the run 30, 31, 32, 33 of ID_A to ID_D; ID_E3 also jumps to
     * 64 after ID_D3 at 60.
     */
    public static int ID_E;
    public static int ID_E0;
    public static int ID_E1;
    public static int ID_E2;
    public static int ID_E3;
    public static int ID_E5;
    /**
     * From group F to group Z, the suffix-1 field is always one below the plain field of the same
     * letter: ID_F1 is 53 against ID_F at 54, and the last pair is ID_Z1 at 73 against ID_Z at 74.
     * ID_F4 stays 0 until the zero assignment at the end of the static block.
     */
    public static int ID_F;
    public static int ID_F0;
    public static int ID_F1;
    public static int ID_F2;
    public static int ID_F3;
    public static int ID_F4;
    public static int ID_F5;
    /**
     * ID_G4 is 1, and the suffix-4 column then rises by one per letter to 13 at ID_S4 before
     * jumping to 15 at ID_T4. For example, ID_L4 is 6 and ID_M4 is 7, the same value as ID_A4.
     */
    public static int ID_G;
    public static int ID_G0;
    public static int ID_G1;
    public static int ID_G2;
    public static int ID_G3;
    public static int ID_G4;
    public static int ID_G5;
    /**
     * ID_H5 is 64, skipping 63 after ID_G5 at 62; 64 is also the value of ID_E3, ID_P and ID_Q1.
     */
    public static int ID_H;
    public static int ID_H0;
    public static int ID_H1;
    public static int ID_H2;
    public static int ID_H3;
    public static int ID_H4;
    public static int ID_H5;
    /**
     * ID_I0 is 111, so the suffix-0 column skips 110 after ID_H0 at 109; ID_K2 holds 110 instead.
     */
    public static int ID_I;
    public static int ID_I0;
    public static int ID_I1;
    public static int ID_I2;
    public static int ID_I3;
    public static int ID_I4;
    public static int ID_I5;
    /**
     * ID_J1 is 57, one below ID_J, and it equals both ID_A3 and ID_I.
     */
    public static int ID_J;
    public static int ID_J0;
    public static int ID_J1;
    public static int ID_J2;
    public static int ID_J3;
    public static int ID_J4;
    public static int ID_J5;
    public static int ID_K;
    public static int ID_K0;
    public static int ID_K1;
    public static int ID_K2;
    public static int ID_K3;
    public static int ID_K4;
    public static int ID_K5;
    /**
     * ID_L0 and ID_O2 both hold 114, another pair of fields that share one value.
     */
    public static int ID_L;
    public static int ID_L0;
    public static int ID_L1;
    public static int ID_L2;
    public static int ID_L3;
    public static int ID_L4;
    public static int ID_L5;
    /**
     * ID_M0 is 116, the third gap in the suffix-0 column. Apart from 103, 110 and 115, that column
     * climbs by one per letter from 101 at ID_A0 to 123 at ID_T0.
     */
    public static int ID_M;
    public static int ID_M0;
    public static int ID_M1;
    public static int ID_M2;
    public static int ID_M3;
    public static int ID_M4;
    public static int ID_M5;
    public static int ID_N;
    public static int ID_N0;
    public static int ID_N1;
    public static int ID_N2;
    public static int ID_N3;
    public static int ID_N4;
    public static int ID_N5;
    /**
     * ID_O2 at 114 ends the suffix-2 column's unbroken run, which climbs by one per letter from
     * 100 at ID_A2. ID_O4 is 9, the same as ID_C4.
     */
    public static int ID_O;
    public static int ID_O0;
    public static int ID_O1;
    public static int ID_O2;
    public static int ID_O3;
    public static int ID_O4;
    /**
     * ID_P5 is declared here but assigned only at the end of the static block, and that assignment
     * is 0, its default anyway. ID_Q2, ID_T2, ID_V0, ID_F4 and ID_a6 are handled the same way.
     */
    public static int ID_P;
    public static int ID_P0;
    public static int ID_P1;
    public static int ID_P3;
    public static int ID_P4;
    public static int ID_P5;
    /**
     * ID_Q5 is 1, and the suffix-5 column then rises by one per letter to 9 at ID_Y5. That is far
     * below the 53 to 71 range used by ID_A5 to ID_N5.
     */
    public static int ID_Q;
    public static int ID_Q0;
    public static int ID_Q1;
    public static int ID_Q2;
    public static int ID_Q3;
    public static int ID_Q4;
    public static int ID_Q5;
    public static int ID_R;
    public static int ID_R0;
    public static int ID_R1;
    public static int ID_R2;
    public static int ID_R3;
    public static int ID_R4;
    public static int ID_R5;
    public static int ID_S;
    public static int ID_S0;
    public static int ID_S1;
    public static int ID_S3;
    public static int ID_S4;
    public static int ID_S5;
    public static int ID_T;
    public static int ID_T0;
    public static int ID_T1;
    public static int ID_T2;
    public static int ID_T3;
    public static int ID_T4;
    public static int ID_T5;
    /**
     * ID_U2 is 1, repeating ID_R2, and the suffix-2 column then climbs 2, 3, 4, 5, 6 from ID_V2 to
     * ID_Z2.
     */
    public static int ID_U;
    public static int ID_U1;
    public static int ID_U2;
    public static int ID_U3;
    public static int ID_U4;
    public static int ID_U5;
    public static int ID_V;
    public static int ID_V0;
    public static int ID_V1;
    public static int ID_V2;
    public static int ID_V3;
    public static int ID_V4;
    public static int ID_V5;
    /**
     * ID_W0 to ID_Z0 hold 1 to 4, a short run far below the 101 to 123 values of ID_A0 to ID_T0.
     */
    public static int ID_W;
    public static int ID_W0;
    public static int ID_W1;
    public static int ID_W2;
    public static int ID_W3;
    public static int ID_W4;
    public static int ID_W5;
    public static int ID_X;
    public static int ID_X0;
    public static int ID_X1;
    public static int ID_X2;
    public static int ID_X3;
    public static int ID_X4;
    public static int ID_X5;
    /**
     * ID_Y3 at 85 and ID_Z3 at 87 skip 84 and 86. They end a suffix-3 run that rises by one per
     * letter from 65 at ID_F3 to 83 at ID_X3.
     */
    public static int ID_Y;
    public static int ID_Y0;
    public static int ID_Y1;
    public static int ID_Y2;
    public static int ID_Y3;
    public static int ID_Y4;
    public static int ID_Y5;
    public static int ID_Z;
    public static int ID_Z0;
    public static int ID_Z1;
    public static int ID_Z2;
    public static int ID_Z3;
    public static int ID_Z4;
    /**
     * In the lowercase groups, the suffix-0 column rises by one per letter with no gap, from 75 at
     * ID_a0 to 100 at ID_z0. In every lowercase group the suffix-2 field is exactly one below the
     * suffix-0 field, as ID_a2 at 74 shows. ID_a4 at 88 follows on from ID_Z3 at 87.
     */
    public static int ID_a0;
    public static int ID_a1;
    public static int ID_a2;
    public static int ID_a3;
    public static int ID_a4;
    public static int ID_a5;
    public static int ID_a6;
    /**
     * ID_b is 0, and the plain lowercase fields rise by one to 8 at ID_j; ID_k then jumps to 13.
     */
    public static int ID_b;
    public static int ID_b0;
    public static int ID_b1;
    public static int ID_b2;
    public static int ID_b3;
    public static int ID_b4;
    public static int ID_b5;
    public static int ID_b6;
    /**
     * ID_c1 at 14 and ID_c3 at 13 start two columns that rise in step. From group c through group
     * h the suffix-3 value is one below the suffix-1 value, ending with ID_h1 at 19 and ID_h3 at
     * 18.
     */
    public static int ID_c;
    public static int ID_c0;
    public static int ID_c1;
    public static int ID_c2;
    public static int ID_c3;
    public static int ID_c4;
    public static int ID_c5;
    public static int ID_c6;
    public static int ID_d;
    public static int ID_d0;
    public static int ID_d1;
    public static int ID_d2;
    public static int ID_d3;
    public static int ID_d4;
    public static int ID_d5;
    public static int ID_d6;
    public static int ID_e;
    public static int ID_e0;
    public static int ID_e1;
    public static int ID_e2;
    public static int ID_e3;
    public static int ID_e4;
    public static int ID_e5;
    /**
     * ID_e4 is 92 and ID_f4 is 94, so the lowercase suffix-4 column skips 93, the number ID_s0 and
     * ID_t2 hold instead.
     */
    public static int ID_f;
    public static int ID_f0;
    public static int ID_f1;
    public static int ID_f2;
    public static int ID_f3;
    public static int ID_f4;
    public static int ID_f5;
    public static int ID_f6;
    public static int ID_g;
    public static int ID_g0;
    public static int ID_g1;
    public static int ID_g2;
    public static int ID_g3;
    public static int ID_g4;
    public static int ID_g5;
    public static int ID_g6;
    public static int ID_h;
    public static int ID_h0;
    public static int ID_h1;
    public static int ID_h2;
    public static int ID_h3;
    public static int ID_h4;
    public static int ID_h5;
    /**
     * ID_i6 is 0, and the suffix-6 column rises by one per letter to 11 at ID_t6. It restarts at 0
     * with ID_v6 and reaches 4 at ID_z6.
     */
    public static int ID_i;
    public static int ID_i0;
    public static int ID_i1;
    public static int ID_i2;
    public static int ID_i3;
    public static int ID_i4;
    public static int ID_i5;
    public static int ID_i6;
    public static int ID_j;
    public static int ID_j0;
    public static int ID_j1;
    public static int ID_j2;
    public static int ID_j3;
    public static int ID_j4;
    public static int ID_j5;
    public static int ID_j6;
    /**
     * ID_k4 is 100, the same as ID_A2 and ID_z0, and ID_l4 at 101 matches ID_A0 and ID_B2. The
     * lowercase suffix-4 values therefore overlap the uppercase suffix-0 and suffix-2 columns.
     */
    public static int ID_k;
    public static int ID_k0;
    public static int ID_k1;
    public static int ID_k2;
    public static int ID_k3;
    public static int ID_k4;
    public static int ID_k5;
    public static int ID_k6;
    public static int ID_l;
    public static int ID_l0;
    public static int ID_l1;
    public static int ID_l2;
    public static int ID_l3;
    public static int ID_l4;
    public static int ID_l5;
    public static int ID_l6;
    public static int ID_m;
    public static int ID_m0;
    public static int ID_m1;
    public static int ID_m2;
    public static int ID_m3;
    public static int ID_m4;
    public static int ID_m5;
    public static int ID_m6;
    public static int ID_n;
    public static int ID_n0;
    public static int ID_n1;
    public static int ID_n2;
    public static int ID_n3;
    public static int ID_n4;
    public static int ID_n5;
    public static int ID_n6;
    public static int ID_o;
    public static int ID_o0;
    public static int ID_o1;
    public static int ID_o2;
    public static int ID_o3;
    public static int ID_o4;
    public static int ID_o5;
    public static int ID_o6;
    public static int ID_p;
    public static int ID_p0;
    public static int ID_p1;
    public static int ID_p2;
    public static int ID_p3;
    public static int ID_p4;
    public static int ID_p5;
    public static int ID_p6;
    public static int ID_q;
    public static int ID_q0;
    public static int ID_q1;
    public static int ID_q2;
    public static int ID_q3;
    public static int ID_q4;
    public static int ID_q5;
    public static int ID_q6;
    public static int ID_r;
    public static int ID_r0;
    public static int ID_r1;
    public static int ID_r2;
    public static int ID_r3;
    public static int ID_r4;
    public static int ID_r5;
    public static int ID_r6;
    public static int ID_s;
    public static int ID_s0;
    public static int ID_s1;
    public static int ID_s2;
    public static int ID_s3;
    public static int ID_s5;
    public static int ID_s6;
    /**
     * ID_t4 is 0, and the lowercase suffix-4 fields then run 1 to 6 through ID_z4, reusing the
     * numbers of ID_G4 to ID_L4.
     */
    public static int ID_t;
    public static int ID_t0;
    public static int ID_t1;
    public static int ID_t2;
    public static int ID_t3;
    public static int ID_t4;
    public static int ID_t5;
    public static int ID_t6;
    public static int ID_u;
    public static int ID_u0;
    public static int ID_u1;
    public static int ID_u2;
    public static int ID_u3;
    public static int ID_u4;
    public static int ID_u5;
    public static int ID_v;
    public static int ID_v0;
    public static int ID_v1;
    public static int ID_v2;
    public static int ID_v3;
    public static int ID_v4;
    public static int ID_v5;
    public static int ID_v6;
    public static int ID_w;
    public static int ID_w0;
    public static int ID_w1;
    public static int ID_w2;
    public static int ID_w3;
    public static int ID_w4;
    public static int ID_w5;
    public static int ID_w6;
    /**
     * ID_x3 jumps to 54 after ID_w3 at 34, and 54 is also held by ID_F, ID_G1 and ID_B5; ID_y3 and
     * ID_z3 follow as 55 and 56.
     */
    public static int ID_x;
    public static int ID_x0;
    public static int ID_x1;
    public static int ID_x2;
    public static int ID_x3;
    public static int ID_x4;
    public static int ID_x5;
    public static int ID_x6;
    public static int ID_y;
    public static int ID_y0;
    public static int ID_y1;
    public static int ID_y2;
    public static int ID_y3;
    public static int ID_y4;
    public static int ID_y5;
    public static int ID_y6;
    public static int ID_z;
    public static int ID_z0;
    public static int ID_z1;
    public static int ID_z2;
    public static int ID_z3;
    public static int ID_z4;
    public static int ID_z5;
    public static int ID_z6;
    /**
     * Each ids field gets a new array literal in the static block, with its values in ascending
     * order. The array object itself is shared, so writing one element through any reference
     * changes it for every reader.
     */
    public static int[] ids0;
    public static int[] ids1;
    /**
     * ids10 is declared between ids1 and ids2, and the static block keeps that order, but each
     * array is bound by name, so the order has no effect on contents.
     */
    public static int[] ids10;
    public static int[] ids2;
    public static int[] ids3;
    public static int[] ids4;
    public static int[] ids5;
    public static int[] ids6;
    public static int[] ids7;
    public static int[] ids8;
    public static int[] ids9;
    
    
    /**
     * Runs once, at class initialization. It assigns the ID_* literals first, then the eleven
     * arrays, then six late zero assignments. The R-based field initializers declared below this
     * block run only after all of it, because Java executes static initializers in textual order.
     */
    static 
    {
        ID_A = 30;
        ID_A0 = 101;
        ID_A1 = 48;
        ID_A2 = 100;
        ID_A3 = 57;
        ID_A4 = 7;
        ID_A5 = 53;
        ID_B = 31;
        ID_B0 = 102;
        ID_B1 = 49;
        ID_B2 = 101;
        ID_B3 = 58;
        ID_B4 = 8;
        ID_B5 = 54;
        ID_C = 32;
        ID_C0 = 104;
        ID_C1 = 50;
        ID_C2 = 102;
        ID_C3 = 59;
        ID_C4 = 9;
        ID_C5 = 55;
        ID_D = 33;
        ID_D0 = 105;
        ID_D1 = 51;
        ID_D2 = 103;
        ID_D3 = 60;
        ID_D4 = 10;
        ID_D5 = 56;
        ID_E = 35;
        ID_E0 = 106;
        ID_E1 = 52;
        ID_E2 = 104;
        ID_E3 = 64;
        ID_E5 = 60;
        ID_F = 54;
        ID_F0 = 107;
        ID_F1 = 53;
        ID_F2 = 105;
        ID_F3 = 65;
        ID_F5 = 61;
        ID_G = 55;
        ID_G0 = 108;
        ID_G1 = 54;
        ID_G2 = 106;
        ID_G3 = 66;
        ID_G4 = 1;
        ID_G5 = 62;
        ID_H = 56;
        ID_H0 = 109;
        ID_H1 = 55;
        ID_H2 = 107;
        ID_H3 = 67;
        ID_H4 = 2;
        ID_H5 = 64;
        ID_I = 57;
        ID_I0 = 111;
        ID_I1 = 56;
        ID_I2 = 108;
        ID_I3 = 68;
        ID_I4 = 3;
        ID_I5 = 65;
        ID_J = 58;
        ID_J0 = 112;
        ID_J1 = 57;
        ID_J2 = 109;
        ID_J3 = 69;
        ID_J4 = 4;
        ID_J5 = 66;
        ID_K = 59;
        ID_K0 = 113;
        ID_K1 = 58;
        ID_K2 = 110;
        ID_K3 = 70;
        ID_K4 = 5;
        ID_K5 = 67;
        ID_L = 60;
        ID_L0 = 114;
        ID_L1 = 59;
        ID_L2 = 111;
        ID_L3 = 71;
        ID_L4 = 6;
        ID_L5 = 68;
        ID_M = 61;
        ID_M0 = 116;
        ID_M1 = 60;
        ID_M2 = 112;
        ID_M3 = 72;
        ID_M4 = 7;
        ID_M5 = 69;
        ID_N = 62;
        ID_N0 = 117;
        ID_N1 = 61;
        ID_N2 = 113;
        ID_N3 = 73;
        ID_N4 = 8;
        ID_N5 = 71;
        ID_O = 63;
        ID_O0 = 118;
        ID_O1 = 62;
        ID_O2 = 114;
        ID_O3 = 74;
        ID_O4 = 9;
        ID_P = 64;
        ID_P0 = 119;
        ID_P1 = 63;
        ID_P3 = 75;
        ID_P4 = 10;
        ID_Q = 65;
        ID_Q0 = 120;
        ID_Q1 = 64;
        ID_Q3 = 76;
        ID_Q4 = 11;
        ID_Q5 = 1;
        ID_R = 66;
        ID_R0 = 121;
        ID_R1 = 65;
        ID_R2 = 1;
        ID_R3 = 77;
        ID_R4 = 12;
        ID_R5 = 2;
        ID_S = 67;
        ID_S0 = 122;
        ID_S1 = 66;
        ID_S3 = 78;
        ID_S4 = 13;
        ID_S5 = 3;
        ID_T = 68;
        ID_T0 = 123;
        ID_T1 = 67;
        ID_T3 = 79;
        ID_T4 = 15;
        ID_T5 = 4;
        ID_U = 69;
        ID_U1 = 68;
        ID_U2 = 1;
        ID_U3 = 80;
        ID_U4 = 16;
        ID_U5 = 5;
        ID_V = 70;
        ID_V1 = 69;
        ID_V2 = 2;
        ID_V3 = 81;
        ID_V4 = 17;
        ID_V5 = 6;
        ID_W = 71;
        ID_W0 = 1;
        ID_W1 = 70;
        ID_W2 = 3;
        ID_W3 = 82;
        ID_W4 = 18;
        ID_W5 = 7;
        ID_X = 72;
        ID_X0 = 2;
        ID_X1 = 71;
        ID_X2 = 4;
        ID_X3 = 83;
        ID_X4 = 19;
        ID_X5 = 8;
        ID_Y = 73;
        ID_Y0 = 3;
        ID_Y1 = 72;
        ID_Y2 = 5;
        ID_Y3 = 85;
        ID_Y4 = 22;
        ID_Y5 = 9;
        ID_Z = 74;
        ID_Z0 = 4;
        ID_Z1 = 73;
        ID_Z2 = 6;
        ID_Z3 = 87;
        ID_Z4 = 23;
        ID_a0 = 75;
        ID_a1 = 5;
        ID_a2 = 74;
        ID_a3 = 7;
        ID_a4 = 88;
        ID_a5 = 24;
        ID_b = 0;
        ID_b0 = 76;
        ID_b1 = 6;
        ID_b2 = 75;
        ID_b3 = 8;
        ID_b4 = 89;
        ID_b5 = 25;
        ID_b6 = 1;
        ID_c = 1;
        ID_c0 = 77;
        ID_c1 = 14;
        ID_c2 = 76;
        ID_c3 = 13;
        ID_c4 = 90;
        ID_c5 = 26;
        ID_c6 = 3;
        ID_d = 2;
        ID_d0 = 78;
        ID_d1 = 15;
        ID_d2 = 77;
        ID_d3 = 14;
        ID_d4 = 91;
        ID_d5 = 27;
        ID_d6 = 4;
        ID_e = 3;
        ID_e0 = 79;
        ID_e1 = 16;
        ID_e2 = 78;
        ID_e3 = 15;
        ID_e4 = 92;
        ID_e5 = 28;
        ID_f = 4;
        ID_f0 = 80;
        ID_f1 = 17;
        ID_f2 = 79;
        ID_f3 = 16;
        ID_f4 = 94;
        ID_f5 = 29;
        ID_f6 = 0;
        ID_g = 5;
        ID_g0 = 81;
        ID_g1 = 18;
        ID_g2 = 80;
        ID_g3 = 17;
        ID_g4 = 95;
        ID_g5 = 30;
        ID_g6 = 1;
        ID_h = 6;
        ID_h0 = 82;
        ID_h1 = 19;
        ID_h2 = 81;
        ID_h3 = 18;
        ID_h4 = 96;
        ID_h5 = 31;
        ID_i = 7;
        ID_i0 = 83;
        ID_i1 = 22;
        ID_i2 = 82;
        ID_i3 = 19;
        ID_i4 = 97;
        ID_i5 = 32;
        ID_i6 = 0;
        ID_j = 8;
        ID_j0 = 84;
        ID_j1 = 25;
        ID_j2 = 83;
        ID_j3 = 20;
        ID_j4 = 98;
        ID_j5 = 33;
        ID_j6 = 1;
        ID_k = 13;
        ID_k0 = 85;
        ID_k1 = 26;
        ID_k2 = 84;
        ID_k3 = 21;
        ID_k4 = 100;
        ID_k5 = 34;
        ID_k6 = 2;
        ID_l = 14;
        ID_l0 = 86;
        ID_l1 = 27;
        ID_l2 = 85;
        ID_l3 = 22;
        ID_l4 = 101;
        ID_l5 = 38;
        ID_l6 = 3;
        ID_m = 15;
        ID_m0 = 87;
        ID_m1 = 34;
        ID_m2 = 86;
        ID_m3 = 23;
        ID_m4 = 102;
        ID_m5 = 39;
        ID_m6 = 4;
        ID_n = 16;
        ID_n0 = 88;
        ID_n1 = 35;
        ID_n2 = 87;
        ID_n3 = 24;
        ID_n4 = 103;
        ID_n5 = 40;
        ID_n6 = 5;
        ID_o = 17;
        ID_o0 = 89;
        ID_o1 = 36;
        ID_o2 = 88;
        ID_o3 = 25;
        ID_o4 = 104;
        ID_o5 = 41;
        ID_o6 = 6;
        ID_p = 18;
        ID_p0 = 90;
        ID_p1 = 37;
        ID_p2 = 89;
        ID_p3 = 26;
        ID_p4 = 105;
        ID_p5 = 42;
        ID_p6 = 7;
        ID_q = 19;
        ID_q0 = 91;
        ID_q1 = 38;
        ID_q2 = 90;
        ID_q3 = 28;
        ID_q4 = 106;
        ID_q5 = 43;
        ID_q6 = 8;
        ID_r = 20;
        ID_r0 = 92;
        ID_r1 = 39;
        ID_r2 = 91;
        ID_r3 = 29;
        ID_r4 = 107;
        ID_r5 = 44;
        ID_r6 = 9;
        ID_s = 21;
        ID_s0 = 93;
        ID_s1 = 40;
        ID_s2 = 92;
        ID_s3 = 30;
        ID_s5 = 45;
        ID_s6 = 10;
        ID_t = 22;
        ID_t0 = 94;
        ID_t1 = 41;
        ID_t2 = 93;
        ID_t3 = 31;
        ID_t4 = 0;
        ID_t5 = 46;
        ID_t6 = 11;
        ID_u = 23;
        ID_u0 = 95;
        ID_u1 = 42;
        ID_u2 = 94;
        ID_u3 = 32;
        ID_u4 = 1;
        ID_u5 = 47;
        ID_v = 24;
        ID_v0 = 96;
        ID_v1 = 43;
        ID_v2 = 95;
        ID_v3 = 33;
        ID_v4 = 2;
        ID_v5 = 48;
        ID_v6 = 0;
        ID_w = 25;
        ID_w0 = 97;
        ID_w1 = 44;
        ID_w2 = 96;
        ID_w3 = 34;
        ID_w4 = 3;
        ID_w5 = 49;
        ID_w6 = 1;
        ID_x = 26;
        ID_x0 = 98;
        ID_x1 = 45;
        ID_x2 = 97;
        ID_x3 = 54;
        ID_x4 = 4;
        ID_x5 = 50;
        ID_x6 = 2;
        ID_y = 28;
        ID_y0 = 99;
        ID_y1 = 46;
        ID_y2 = 98;
        ID_y3 = 55;
        ID_y4 = 5;
        ID_y5 = 51;
        ID_y6 = 3;
        ID_z = 29;
        ID_z0 = 100;
        ID_z1 = 47;
        ID_z2 = 99;
        ID_z3 = 56;
        ID_z4 = 6;
        ID_z5 = 52;
        ID_z6 = 4;
        // ids0 starts with eight-digit values and continues with ten-digit values, all ascending,
        // the same shape as ids1, ids2 and ids4. The smaller arrays ids6 and ids8 below contain
        // only values that also appear here.
        ids0 = new int[] {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968630, 2130968633,
            2130968692, 2130968693, 2130968694, 2130968768, 2130968906, 2130968907, 2130969026, 2130969125, 2130969126,
            2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135,
            2130969136, 2130969137, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969166, 2130969278,
            2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287,
            2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296,
            2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305,
            2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314,
            2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323,
            2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333,
            2130969336, 2130969341, 2130969494, 2130969495, 2130969541, 2130969549, 2130969560, 2130969573, 2130969574,
            2130969575, 2130969923, 2130969925, 2130969927, 2130969950};
        // ids1 shares its opening value 16842948 with ids0, ids2 and ids4. It differs from ids0 by
        // entries such as 16842965 to 16842969 and 2130968806 to 2130968810, which ids0 lacks.
        ids1 = new int[] {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
            16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
            16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968692, 2130968693, 2130968694, 2130968768,
            2130968806, 2130968807, 2130968808, 2130968809, 2130968810, 2130968903, 2130968906, 2130968907, 2130969125,
            2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134,
            2130969135, 2130969136, 2130969137, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969166,
            2130969270, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285,
            2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294,
            2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303,
            2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312,
            2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321,
            2130969322, 2130969323, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331,
            2130969332, 2130969333, 2130969336, 2130969337, 2130969341};
        // ids10 has just two entries, and neither 2130968909 nor 2130969553 appears in any other
        // array here.
        ids10 = new int[] {2130968909, 2130969553};
        // ids2 follows ids0 closely but drops values such as 2130968907 and 2130969281 and adds
        // 2130969496 after 2130969495.
        ids2 = new int[] {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968630, 2130968633,
            2130968692, 2130968693, 2130968694, 2130968768, 2130968906, 2130969026, 2130969125, 2130969126, 2130969127,
            2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136,
            2130969137, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969166, 2130969278, 2130969279,
            2130969280, 2130969284, 2130969288, 2130969289, 2130969290, 2130969293, 2130969294, 2130969295, 2130969296,
            2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969307,
            2130969312, 2130969313, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322,
            2130969323, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332,
            2130969333, 2130969336, 2130969341, 2130969494, 2130969495, 2130969496, 2130969541, 2130969549, 2130969560,
            2130969573, 2130969574, 2130969575, 2130969923, 2130969925, 2130969927, 2130969950};
        // ids3 holds only ten-digit values, from 2130968643 to 2130969441, and none of them occurs
        // in ids0.
        ids3 = new int[] {2130968643, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993,
            2130968995, 2130968996, 2130968997, 2130969441};
        // ids4 ends with 2130969429, 2130969436, 2130969442 and 2130969447, values that appear in
        // no other array here.
        ids4 = new int[] {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968692, 2130968693, 2130968694, 2130968768, 2130968906, 2130968907, 2130969166, 2130969278, 2130969279,
            2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288,
            2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297,
            2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306,
            2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969313, 2130969314, 2130969315, 2130969316,
            2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969325, 2130969326,
            2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969336, 2130969341,
            2130969429, 2130969436, 2130969442, 2130969447};
        // Of the ten entries in ids5, every one except 2130969493 also occurs in ids0.
        ids5 = new int[] {2130968630, 2130968633, 2130969026, 2130969493, 2130969495, 2130969541, 2130969573,
            2130969574, 2130969575, 2130969925};
        // All five values of ids6 also appear in ids0: 16842972, 16843551, 2130969312, 2130969494
        // and 2130969950.
        ids6 = new int[] {16842972, 16843551, 2130969312, 2130969494, 2130969950};
        // ids7 shares 2130968908 with ids9, and shares 16842960 with ids0 and ids2.
        ids7 = new int[] {16842960, 2130968908};
        // The first eleven values of ids8 are the run 16843552 to 16843560 plus 16843770 and
        // 16843840, all also present in ids0 and ids2, followed by 2130969923.
        ids8 = new int[] {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130969923};
        // After the shared 2130968908, ids9 holds the consecutive values 2130969591 to 2130969594.
        ids9 = new int[] {2130968908, 2130969591, 2130969592, 2130969593, 2130969594};
        // These six fields are set only here, after the arrays. Since 0 is also their default,
        // each reads as zero both before and after this point.
        ID_P5 = 0;
        ID_Q2 = 0;
        ID_T2 = 0;
        ID_V0 = 0;
        ID_F4 = 0;
        ID_a6 = 0;
    }

    /**
     * Each field copies its R.id value when this class is initialized, after the static block. The
     * copy and R's field are separate variables, so reassigning one leaves the other unchanged.
     */
    public static int buttonCancelDialog = R.id.button_cancel_dialog;
    public static int buttonNegativeDialog = R.id.button_negative_dialog;
    public static int buttonPositiveDialog = R.id.button_positive_dialog;
    public static int imageSwitchIcon = R.id.image_switch_icon;
    public static int imageView = R.id.image_view;
    public static int llCountDownRoot = R.id.ll_count_down_root;
    public static int textViewContent = R.id.text_view_content;
    public static int textViewError = R.id.text_view_error;
    public static int textViewRemovable = R.id.text_view_removable;
    public static int textViewSwitch = R.id.text_view_switch;

    // Names the callers use, as aliases of aapt's R.
    public static int a = R.menu.md5_change;
    /**
     * Like the fields above, these are non-final ints filled once at class initialization. A
     * caller that writes one changes it for every later reader in the process, while R itself
     * stays as it was.
     */
    public static int accountCenter = R.id.accountCenter;
    public static int announcementText = R.id.announcementText;
    public static int appBarLayout = R.id.appBarLayout;
    public static int avatarImage = R.id.avatarImage;
    public static int carouselView = R.id.carouselView;
    public static int collapsingToolbar = R.id.collapsingToolbar;
    public static int gridView = R.id.gridView;
    public static int iconImage = R.id.iconImage;
    /**
     * menu_tts and menu_watermark_templates read R.menu, as the alias a does; the remaining
     * aliases in this block read R.id.
     */
    public static int menu_tts = R.menu.menu_tts;
    public static int menu_watermark_templates = R.menu.menu_watermark_templates;
    public static int menuAccount = R.id.menuAccount;
    public static int menuAvatarImage = R.id.menuAvatarImage;
    public static int menuVip = R.id.menuVip;
    public static int text = R.id.text;
    public static int toolbar = R.id.toolbar;
    public static int vipMarkImage = R.id.vipMarkImage;
}
